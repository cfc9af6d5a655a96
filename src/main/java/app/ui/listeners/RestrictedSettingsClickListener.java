/*
 * Buttons on the restricted settings guide. Mode 0 opens this app's App Info page in system
 * settings. Mode 1 (confirmed) and any other mode (skipped) both go to
 * PermissionAccessibilityActivity and finish this screen, differing only in the log line.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fennetix.androidapp.Activities.PermissionAccessibilityActivity;
import com.fennetix.androidapp.Activities.RestrictedSettingsActivity;

import core.AppLog;

public final class RestrictedSettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final RestrictedSettingsActivity activity;

    public RestrictedSettingsClickListener(RestrictedSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        RestrictedSettingsActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                AppLog.info("RestrictedSettings", "Opening App Info page");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package: URI with this app's own package name selects its App Info page; the
                // guide is not finished, so the user can come back to it.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            case 1:
                AppLog.info("RestrictedSettings", "User confirmed restricted settings, proceeding");
                Intent confirmedIntent = new Intent(activity, PermissionAccessibilityActivity.class);
                activity.startActivity(confirmedIntent);
                // finish() after startActivity removes the guide from the back stack, so Back does
                // not return to it.
                activity.finish();
                return;
            default:
                AppLog.info("RestrictedSettings", "User skipped restricted settings guide");
                Intent skippedIntent = new Intent(activity, PermissionAccessibilityActivity.class);
                activity.startActivity(skippedIntent);
                activity.finish();
                return;
        }
    }
}
