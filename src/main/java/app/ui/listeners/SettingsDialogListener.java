/*
 * Dialog button handler keyed by mode. Mode 0 resets the app, mode 1 opens PasswordActivity with
 * iu set, mode 2 passes null to savePin, sets lku false and resets the VPN toggle label, and any
 * other mode opens a web page. Each branch casts the stored BaseActivity, so it must be a
 * SettingsActivity for modes 0 to 2 and a StatusActivity for the default.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import base.BaseActivity;
import com.fennetix.androidapp.Activities.GetStartedActivity;
import com.fennetix.androidapp.Activities.PasswordActivity;
import com.fennetix.androidapp.Activities.SettingsActivity;
import com.fennetix.androidapp.Activities.StatusActivity;
import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import core.AppPreferences;
import app.util.AppUtils;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int mode;

    public SettingsDialogListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // Reset the app: stop the VPN, wipe all preferences and start over.
                Context context = (SettingsActivity) activity;
                // Both the prefs file and AppPreferences are cleared, so keys such as isFirstTime,
                // lku, pdv and ac are all gone after the reset.
                context.stopService(new Intent(context, MainVpnService.class));
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().apply();
                AppPreferences.get(context).edit().clear().apply();
                Intent intent = new Intent(context, GetStartedActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing stack, so GetStartedActivity is the
                // only screen left.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                dialog.cancel();
                return;
            }
            case 1: {
                Context context = (SettingsActivity) activity;
                Intent passwordIntent = new Intent(context, PasswordActivity.class);
                // iu is set to true, the same extra key PasswordClickListener forwards to its
                // confirm screen.
                passwordIntent.putExtra("iu", true);
                context.startActivity(passwordIntent);
                dialog.cancel();
                return;
            }
            case 2: {
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                SharedPreferences prefs = settingsActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // null is passed to savePin in place of a PIN value, and lku is set false
                // alongside it.
                AppUtils.savePin(prefs, null);
                settingsActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("lku", false).apply();
                settingsActivity.vpnToggleButton.setText(R.string.settings_vpn_toggle_card);
                dialog.cancel();
                return;
            }
            default: {
                Context context = (StatusActivity) activity;
                // Unlike the other branches, this one does not cancel the dialog.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://kestrel.example")));
                return;
            }
        }
    }
}
