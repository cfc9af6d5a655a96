/*
 * Maps the three update-check outcomes onto one finish step. That step restores the settings
 * screen's buttons and, when given a message, shows a toast.
 */
package callbacks;

import android.view.View;
import android.widget.Toast;

import com.fennetix.androidapp.Activities.SettingsActivity;

import common.UpdateDialogHolder;

/**
 * Outcome of the settings screen's update check ("activating restricted modes"): whatever the
 * outcome, the check button is enabled again and the hidden buttons (accessibility, device admin,
 * lock, filtering mode) are shown.
 */
public final class SettingsActionCallback implements UpdateDialogHolder {
    public final SettingsActivity activity;
    public final int mode;

    public SettingsActionCallback(SettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onUpToDate() {
        finish("You are using the latest version");
    }

    @Override
    public final void onUpdateFound() {
        // A null message skips the toast, so a found update only restores the buttons.
        finish(null);
    }

    @Override
    public final void onUpdateCheckFailed() {
        finish("Update check failed");
    }

    private void finish(String message) {
        SettingsActivity activity = this.activity;
        // Re-enabled on every outcome, so the check can be run again.
        activity.dohButton.setEnabled(true);
        activity.secondaryButton.setVisibility(View.VISIBLE);
        activity.tertiaryButton.setVisibility(View.VISIBLE);
        activity.quaternaryButton.setVisibility(View.VISIBLE);
        activity.hiddenButton.setVisibility(View.VISIBLE);
        // The label follows the stored flag lku: true shows Unlock Device, while false or missing
        // shows Lock Device.
        activity.quaternaryButton.setText(activity.prefs.getBoolean("lku", false) ? "Unlock Device" : "Lock Device");
        if (message != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
