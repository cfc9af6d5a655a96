/*
 * Buttons of the log viewer dialog. Action 0 copies the shown log text to the clipboard, action 1
 * shares it through a chooser, and any other action deletes the log file and resets both views.
 * The context field holds different objects depending on the constructor: the SettingsActivity for
 * copy and share, or the log info TextView for clear. KeyEvent.Callback is a type both satisfy,
 * and each branch casts it back.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetix.androidapp.Activities.SettingsActivity;

import core.AppLog;

import java.io.File;

public final class LogActionListener implements View.OnClickListener {
    public final KeyEvent.Callback context;
    public final TextView logView;
    public final int action;

    public LogActionListener(SettingsActivity activity, TextView logView, int action) {
        this.action = action;
        this.context = activity;
        this.logView = logView;
    }

    /**
     * Used for the clear button; the action is fixed at 2 and the info TextView takes the context
     * slot.
     */
    public LogActionListener(TextView logView, TextView logTextInfo) {
        this.action = 2;
        this.logView = logView;
        this.context = logTextInfo;
    }

    @Override
    public final void onClick(View v) {
        KeyEvent.Callback context = this.context;
        TextView logView = this.logView;
        switch (this.action) {
            case 0:
                Context copyActivity = (SettingsActivity) context;
                ((ClipboardManager) copyActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Kestrel Logs", logView.getText()));
                Toast.makeText(copyActivity, "Logs copied to clipboard", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Context shareActivity = (SettingsActivity) context;
                // A plain-text SEND intent with the log text as EXTRA_TEXT; the chooser lets the
                // user pick the receiving app.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Kestrel App Logs");
                shareIntent.putExtra("android.intent.extra.TEXT", logView.getText().toString());
                shareActivity.startActivity(Intent.createChooser(shareIntent, "Share logs via"));
                return;
            default:
                // Here the context slot holds the log info TextView.
                File logFile = AppLog.logFile;
                // The file is deleted only when present; the "Logs cleared" entry is written
                // through AppLog after the delete.
                if (logFile != null && logFile.exists()) {
                    AppLog.logFile.delete();
                    AppLog.info("Logger", "Logs cleared");
                }
                // Both views are reset even when there was no file to delete.
                logView.setText("Logs cleared.");
                ((TextView) context).setText("No log file");
                return;
        }
    }
}
