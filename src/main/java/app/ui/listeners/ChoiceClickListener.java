/*
 * Click handler for the filter-choice screen. It opens one of the two filter screens, picked by
 * the mode given at construction.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennetix.androidapp.Activities.ChooseFilterActivity;
import com.fennetix.androidapp.Activities.FreeFiltersActivity;
import com.fennetix.androidapp.Activities.PaidFilterActivity;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final ChooseFilterActivity activity;

    public ChoiceClickListener(ChooseFilterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 opens the free filters, any other mode the paid filter.
        switch (this.mode) {
            case 0:
                // The choice screen is not finished here, so it stays on the back stack beneath
                // the new screen.
                activity.startActivity(new Intent(activity, FreeFiltersActivity.class));
                return;
            default:
                activity.startActivity(new Intent(activity, PaidFilterActivity.class));
                return;
        }
    }
}
