/*
 * Applies the chosen filtering mode after the dialog is confirmed. For vpn it first asks
 * VpnService.prepare for a consent Intent: if one is returned it is launched with request code
 * 201, and if consent is already held vpn is applied directly. Any other mode is applied at once.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;

import com.fennetix.androidapp.Activities.FilteringModeActivity;

public final class VpnPermissionListener implements DialogInterface.OnClickListener {
    public final FilteringModeActivity activity;
    public final String mode;

    public VpnPermissionListener(FilteringModeActivity activity, String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FilteringModeActivity activity = this.activity;
        String mode = this.mode;
        if ("vpn".equals(mode)) {
            Intent intent = VpnService.prepare(activity);
            if (intent != null) {
                // applyMode is not called here; the outcome returns to the activity's result
                // handler under code 201.
                activity.startActivityForResult(intent, 201);
                return;
            } else {
                activity.applyMode(mode);
                return;
            }
        }
        activity.applyMode(mode);
    }
}
