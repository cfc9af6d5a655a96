/*
 * Picks one of two free filter hosts in FreeFiltersActivity: mode 0 the family host, any other
 * mode the adult host. Each branch first writes isFirstTime = 1 to the prefs file, the flag the
 * activation and password flows also set.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import com.fennetix.androidapp.Activities.FreeFiltersActivity;

public final class FreeFiltersClickListener implements View.OnClickListener {
    public final int mode;
    public final FreeFiltersActivity activity;

    public FreeFiltersClickListener(FreeFiltersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FreeFiltersActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The flag is queued with apply() before selectFilter runs, so it is set even if
                // selectFilter leaves the screen.
                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("isFirstTime", 1).apply();
                activity.selectFilter("family-filter-dns.kestrel.example");
                break;
            default:
                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("isFirstTime", 1).apply();
                activity.selectFilter("adult-filter-dns.kestrel.example");
                break;
        }
    }
}
