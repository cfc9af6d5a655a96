/*
 * Handles the three buttons of the diagnostics screen, chosen by mode. The check button builds a
 * domain report off the main thread, because the report does a blocking name lookup and a network
 * probe. Each report line is posted back on its own, so the output grows as each check finishes.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.callbacks.ActionTask;
import app.util.AppUtils;

import com.fennetix.androidapp.Activities.DiagnosticsActivity;
import com.fennetix.androidapp.vpn.MainVpnService;

import java.net.InetAddress;
import java.util.Date;

import support.Strings;

/**
 * The diagnostics buttons: 0 runs the checks for the domain on the activity's executor, each line
 * appended on the main thread through ActionTask kind 4; 1 copies the output; 2 clears it.
 */
public final class DiagnosticsClickListener implements View.OnClickListener {
    public final DiagnosticsActivity activity;
    public final int mode;

    public DiagnosticsClickListener(DiagnosticsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        DiagnosticsActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty
                // and is refused before anything runs.
                String domain = activity.domainInput.getText().toString().trim();
                if (domain.isEmpty()) {
                    Toast.makeText(activity, "Please enter a domain", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each click submits a new report; nothing here stops a second report while the
                // first is still running.
                activity.executor.execute(() -> generate(activity, domain));
                return;
            case 1:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Diagnostics", activity.outputText.getText()));
                Toast.makeText(activity, "Output copied to clipboard", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Clearing only empties the view. A report that is still running keeps appending
                // its later lines.
                activity.outputText.setText("");
        }
    }

    private static void generate(DiagnosticsActivity activity, String domain) {
        line(activity, "Diagnostics for " + domain + " at " + new Date());
        // Shows private_dns when no mode has been saved yet.
        line(activity, "Filtering mode: " + activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("filtering_mode", "private_dns"));
        line(activity, "VPN active: " + MainVpnService.isActivated());
        try {
            StringBuilder addresses = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(domain)) addresses.append(' ').append(address.getHostAddress());
            line(activity, "Resolve " + domain + ":" + addresses);
        } catch (Exception e) {
            line(activity, "Resolve " + domain + ": failed (" + e.getMessage() + ")");
        }
        line(activity, "DoT probe " + domain + ":853: " + Strings.statusName(AppUtils.probeDotServer(domain)));
    }

    private static void line(DiagnosticsActivity activity, String text) {
        activity.runOnUiThread(new ActionTask(activity, text, 4));
    }
}
