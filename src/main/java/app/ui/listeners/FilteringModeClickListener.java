/*
 * Switches FilteringModeActivity between its two modes: mode 0 requests private_dns and any other
 * mode requests vpn. A request is made only when currentMode differs, so tapping the mode already
 * in use does nothing.
 */
package app.ui.listeners;

import android.view.View;

import com.fennetix.androidapp.Activities.FilteringModeActivity;

public final class FilteringModeClickListener implements View.OnClickListener {
    public final int mode;
    public final FilteringModeActivity activity;

    public FilteringModeClickListener(FilteringModeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                FilteringModeActivity act1 = this.activity;
                // Calling equals on the literal means a null currentMode does not throw and counts
                // as different, so the change is requested.
                if (!"private_dns".equals(act1.currentMode)) {
                    act1.requestModeChange("private_dns");
                    return;
                }
                return;
            default:
                FilteringModeActivity act2 = this.activity;
                if (!"vpn".equals(act2.currentMode)) {
                    act2.requestModeChange("vpn");
                    return;
                }
                return;
        }
    }
}
