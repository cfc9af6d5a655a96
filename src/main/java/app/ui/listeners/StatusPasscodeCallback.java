/*
 * Receives the result of a passcode prompt raised from the status screen. On success it opens the
 * screen its mode names: 0 for settings, 1 for paid filters, anything else for free filters. A
 * false result opens nothing, which covers both the keypad's cancel button and running out of
 * tries. A dismissed dialog instead asks the status screen to update its status.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennetix.androidapp.Activities.FreeFiltersActivity;
import com.fennetix.androidapp.Activities.PaidFilterActivity;
import com.fennetix.androidapp.Activities.SettingsActivity;
import com.fennetix.androidapp.Activities.StatusActivity;

import app.core.DismissCallback;

public final class StatusPasscodeCallback implements DismissCallback {
    public final StatusActivity activity;
    public final int mode;

    public StatusPasscodeCallback(StatusActivity statusActivity, int mode) {
        this.mode = mode;
        this.activity = statusActivity;
    }

    @Override // app.core.DismissCallback
    public void onDismiss() {
        this.activity.updateStatus();
    }

    // Opens the screen chosen by mode once the passcode was accepted.
    public void onPasscodeResult(boolean success) {
        StatusActivity statusActivity = this.activity;
        switch (this.mode) {
            case 0:
                statusActivity.getClass();
                // Failure returns without navigating, leaving the user on the status screen.
                if (success) {
                    statusActivity.startActivity(new Intent(statusActivity, SettingsActivity.class));
                    return;
                }
                return;
            case 1:
                if (success) {
                    statusActivity.getClass();
                    statusActivity.startActivity(new Intent(statusActivity, PaidFilterActivity.class));
                    return;
                }
                statusActivity.getClass();
                return;
            default:
                if (success) {
                    statusActivity.getClass();
                    statusActivity.startActivity(new Intent(statusActivity, FreeFiltersActivity.class));
                    return;
                }
                statusActivity.getClass();
                return;
        }
    }
}
