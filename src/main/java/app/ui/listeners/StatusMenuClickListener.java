/*
 * Serves the status screen's menu buttons, with the action number set at construction picking what
 * a click does. Three actions lead to protected screens: settings, paid filters and free filters.
 * Each checks for a stored passcode in the "prefs" preferences, then either opens the screen at
 * once or shows a PasscodeDialog whose StatusPasscodeCallback opens it later. The other actions
 * open the connectivity check URL, fetch the latest versions, show the About dialog, or open the
 * help page.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.callbacks.VersionFetchCallback;
import app.ui.passcode.PasscodeDialog;
import app.util.AppUtils;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.Activities.FreeFiltersActivity;
import com.fennetix.androidapp.Activities.PaidFilterActivity;
import com.fennetix.androidapp.Activities.SettingsActivity;
import com.fennetix.androidapp.Activities.StatusActivity;

import app.text.TextFormat;

import app.helpers.AlertDialogHelper;

public final class StatusMenuClickListener implements View.OnClickListener {
    public final StatusActivity activity;
    public final int action;

    public StatusMenuClickListener(StatusActivity statusActivity, int action) {
        this.action = action;
        this.activity = statusActivity;
    }

    @Override
    public final void onClick(View view) {
        StatusActivity statusActivity = this.activity;
        switch (this.action) {
            case 0:
                statusActivity.getClass();
                // Hands the URL to whatever app handles ACTION_VIEW, and NEW_TASK starts that
                // viewer in its own task.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://connectivitycheck.gstatic.com/generate_204"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                statusActivity.startActivity(intent);
                return;
            case 1:
                statusActivity.getClass();
                // With a passcode set, the screen opens only after the passcode dialog succeeds.
                if (!AppUtils.hasPin(statusActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE))) {
                    statusActivity.startActivity(new Intent(statusActivity, SettingsActivity.class));
                    return;
                }
                PasscodeDialog passcodeDialog = new PasscodeDialog(statusActivity);
                // Callback mode 0 is the callback's settings branch, so a later success opens
                // SettingsActivity.
                passcodeDialog.callback = new StatusPasscodeCallback(statusActivity, 0);
                // Clearing the window background leaves only the dialog's own layout visible,
                // without the default frame.
                passcodeDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                passcodeDialog.show();
                return;
            case 2:
                statusActivity.getClass();
                if (!AppUtils.hasPin(statusActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE))) {
                    statusActivity.startActivity(new Intent(statusActivity, PaidFilterActivity.class));
                    return;
                }
                PasscodeDialog paidFilterPasscode = new PasscodeDialog(statusActivity);
                // Callback mode 1 selects the paid filters screen in StatusPasscodeCallback.
                paidFilterPasscode.callback = new StatusPasscodeCallback(statusActivity, 1);
                paidFilterPasscode.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                paidFilterPasscode.show();
                return;
            case 3:
                statusActivity.getClass();
                if (!AppUtils.hasPin(statusActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE))) {
                    statusActivity.startActivity(new Intent(statusActivity, FreeFiltersActivity.class));
                    return;
                }
                PasscodeDialog freeFiltersPasscode = new PasscodeDialog(statusActivity);
                // Mode 3 falls to the callback's default branch, which opens FreeFiltersActivity.
                // Any mode other than 0 or 1 would do the same.
                freeFiltersPasscode.callback = new StatusPasscodeCallback(statusActivity, 3);
                freeFiltersPasscode.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                freeFiltersPasscode.show();
                return;
            case 4:
                statusActivity.getClass();
                // Disabling the button stops repeated taps from starting overlapping fetches. The
                // same view is passed on to VersionFetchCallback, and nothing in this method
                // enables it again.
                view.setEnabled(false);
                Toast.makeText(statusActivity, statusActivity.getString(R.string.toast_both_versions), Toast.LENGTH_SHORT).show();
                AppUtils.fetchLatestVersions(statusActivity, new VersionFetchCallback(statusActivity, view, 16, false));
                return;
            case 5:
                statusActivity.getClass();
                // "8.0" stays only if the package manager cannot find this app's own package.
                String version = "8.0";
                try {
                    version = statusActivity.getPackageManager().getPackageInfo(statusActivity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException unused) {
                }
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(statusActivity);
                alertDialogHelper.params.title = "About Filterly";
                alertDialogHelper.params.message = TextFormat.format("Filterly for Android\n\nVersion: ", version, "\n\nDNS content filtering to protect your family and devices.\n\nhttps://filterly.example\nsupport@filterly.example\n\nCopyright 2022-2026 Filterly");
                alertDialogHelper.params.positiveText = "OK";
                // OK is given no listener, and the Visit Website button is handled by
                // SettingsDialogListener in mode 3.
                alertDialogHelper.params.positiveListener = null;
                alertDialogHelper.params.negativeText = "Visit Website";
                alertDialogHelper.params.negativeListener = new SettingsDialogListener(statusActivity, 3);
                alertDialogHelper.create().show();
                return;
            default:
                statusActivity.getClass();
                // Action 6 and any higher number end up here. No NEW_TASK flag is added because
                // the start comes from an activity.
                statusActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://filterly.example/help/")));
                return;
        }
    }
}
