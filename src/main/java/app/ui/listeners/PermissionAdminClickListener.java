/*
 * Mode 0 checks device admin status. When admin is inactive it opens the system Device Admin
 * settings screen; when active it moves on to PasswordActivity and finishes this screen. Any other
 * mode opens PasswordActivity without finishing, leaving this screen on the back stack.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.fennetix.androidapp.Activities.PasswordActivity;
import com.fennetix.androidapp.Activities.PermissionAdminActivity;

import app.util.AppUtils;

public final class PermissionAdminClickListener implements View.OnClickListener {
    public final int mode;
    public final PermissionAdminActivity activity;


    public PermissionAdminClickListener(PermissionAdminActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PermissionAdminActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                boolean admin = AppUtils.isAdminActive(activity);
                if (!admin) {
                    // This screen stays open, so after granting admin the user returns here and
                    // can press again to pass the check.
                    activity.startActivity(new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings")));
                    return;
                } else {
                    activity.startActivity(new Intent(activity, PasswordActivity.class));
                    activity.finish();
                    return;
                }
            default:
                Intent passwordIntent = new Intent(activity, PasswordActivity.class);
                activity.startActivity(passwordIntent);
                return;
        }
    }
}
