/*
 * Routes each SettingsActivity button by mode. Mode 0 disables dohButton and starts a version
 * fetch with a SettingsActionCallback. Mode 1 builds and shows the log viewer dialog. Modes 2 and
 * 3 open diagnostics and filtering mode, 4 shows confirmDialog, 5 and 6 open accessibility and
 * device admin settings unless blocked by pendingAction, and 7 toggles the lku lock flag. Any
 * other mode shows updateDialog when a PIN exists, else opens PasswordActivity. The activity
 * fields read here (prefs, pendingAction, the dialogs and buttons) must be set before a click
 * arrives.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.PromptDialog;
import app.helpers.AlertDialogHelper;

import callbacks.SettingsActionCallback;
import com.fennetix.androidapp.Activities.DiagnosticsActivity;
import com.fennetix.androidapp.Activities.FilteringModeActivity;
import com.fennetix.androidapp.Activities.PasswordActivity;
import com.fennetix.androidapp.Activities.SettingsActivity;
import com.fennetix.androidapp.R;
import com.fennetix.androidapp.Services.MyAccessibilityService;

import core.AppLog;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View attachedView) {
        SettingsActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The button is disabled before the fetch starts, so repeated taps do not launch
                // more fetches while it runs.
                activity.dohButton.setEnabled(false);
                Toast.makeText(activity, activity.getString(R.string.settings_activating_restricted_modes), Toast.LENGTH_SHORT).show();
                AppUtils.fetchLatestVersions(activity, new SettingsActionCallback(activity, 29));
                return;
            case 1:
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_log_viewer_dialog, null);
                AlertDialogHelper builder = new AlertDialogHelper(activity);
                builder.params.view = dialogView;
                // A new dialog and view set is built on every click; listeners are attached before
                // show().
                PromptDialog dialog = builder.create();

                TextView tvLogContent = dialogView.findViewById(R.id.tvLogContent);
                TextView tvLogInfo = dialogView.findViewById(R.id.tvLogInfo);
                Button btnClearLogs = dialogView.findViewById(R.id.btnClearLogs);
                Button btnCopyLogs = dialogView.findViewById(R.id.btnCopyLogs);
                Button btnShareLogs = dialogView.findViewById(R.id.btnShareLogs);
                Button btnClose = dialogView.findViewById(R.id.btnClose);

                // Show only the last 500 lines of the log file.
                String logs;
                File logFile = AppLog.logFile;
                if (logFile != null && logFile.exists()) {
                    try {
                        // The whole file is read; only the tail is kept.
                        List<String> allLines = Files.readAllLines(AppLog.logFile.toPath());
                        int size = allLines.size();
                        int startIndex = Math.max(0, size - 500);
                        StringBuilder logBuilder = new StringBuilder();
                        for (int lineIndex = startIndex; lineIndex < size; lineIndex++) {
                            logBuilder.append(allLines.get(lineIndex)).append("\n");
                        }
                        logs = logBuilder.toString();
                    } catch (IOException e) {
                        // A read failure is shown in the view in place of the log text.
                        logs = "Error reading logs: " + e.getMessage();
                    }
                } else {
                    logs = "No logs available.";
                }
                tvLogContent.setText(logs);

                File file = AppLog.logFile;
                if (file != null && file.exists()) {
                    // Integer division, so a file under 1024 bytes shows 0 KB.
                    tvLogInfo.setText("Log file: " + (file.length() / 1024) + " KB");
                } else {
                    tvLogInfo.setText("No log file");
                }

                // Clear receives the info view so it can reset both texts; copy and share receive
                // the activity for the clipboard service and startActivity.
                btnClearLogs.setOnClickListener(new LogActionListener(tvLogContent, tvLogInfo));
                btnCopyLogs.setOnClickListener(new LogActionListener(activity, tvLogContent, 0));
                btnShareLogs.setOnClickListener(new LogActionListener(activity, tvLogContent, 1));
                btnClose.setOnClickListener(new DialogDismissListener(dialog, 0));
                dialog.show();
                return;
            case 2:
                Intent intent = new Intent(activity, DiagnosticsActivity.class);
                activity.startActivity(intent);
                return;
            case 3:
                activity.startActivity(new Intent(activity, FilteringModeActivity.class));
                return;
            case 4:
                activity.confirmDialog.show();
                return;
            case 5:
                // Blocked only when the service is already enabled and pendingAction is true;
                // otherwise accessibility settings open.
                if (AppUtils.isAccessibilityServiceEnabled(activity) && activity.pendingAction) {
                    Toast.makeText(activity, "Please unlock device first", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                // MyAccessibilityService.classToOpen is set to SettingsActivity before the
                // settings screen is started.
                MyAccessibilityService.classToOpen = SettingsActivity.class;
                activity.startActivity(intent2);
                return;
            case 6:
                // Same rule as mode 5, but checked against device admin status.
                if (AppUtils.isAdminActive(activity) && activity.pendingAction) {
                    Toast.makeText(activity, "Please unlock device first", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.startActivity(new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings")));
                return;
            case 7:
                // Toggling needs both accessibility and admin; if either is missing a toast is
                // shown and lku is left unchanged.
                if (!AppUtils.isAccessibilityServiceEnabled(activity) || !AppUtils.isAdminActive(activity)) {
                    Toast.makeText(activity, "Please enable Accessibility and Admin permissions", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences prefs = activity.prefs;
                // Flips lku (default false) and copies the result into pendingAction, which modes
                // 5 and 6 check. The label is read back from prefs, and SharedPreferences returns
                // the applied value at once: true shows Unlock Device.
                boolean newState = !prefs.getBoolean("lku", false);
                prefs.edit().putBoolean("lku", newState).apply();
                activity.pendingAction = newState;
                activity.quaternaryButton.setText(activity.prefs.getBoolean("lku", false) ? "Unlock Device" : "Lock Device");
                return;
            default:
                // With a saved PIN the update dialog is shown; without one the user is sent to
                // PasswordActivity.
                if (AppUtils.hasPin(activity.prefs)) {
                    activity.updateDialog.show();
                    return;
                } else {
                    activity.startActivity(new Intent(activity, PasswordActivity.class));
                    return;
                }
        }
    }
}
