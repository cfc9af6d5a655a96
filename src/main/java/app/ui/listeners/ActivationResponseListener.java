/*
 * Handles two kinds of Volley string responses, chosen by which onResponse overload runs: an
 * update-check JSON reply and an activation-code reply. The two constructor slots mean different
 * things on each path. For the update check, target is an UpdateDialogHolder and activationCode is
 * the Activity. For activation, target is the PaidFilterActivity and activationCode is the code
 * string. The update path compares the remote dotted version with a fixed local one, reports the
 * result to the holder, and on a newer version shows an update dialog wired to dismiss and
 * download listeners. The activation path stores the returned value, then asks for VPN consent or
 * starts the VPN.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.fennetix.androidapp.Activities.PaidFilterActivity;
import com.fennetix.androidapp.R;
import com.fennetix.androidapp.Services.MyAccessibilityService;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.dialogs.PromptDialog;
import app.helpers.AlertDialogHelper;

import core.AppLog;
import core.AppPreferences;
import common.DownloadUpdateClickListener;
import app.core.UpdateCallback;
import common.UpdateDialogHolder;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationResponseListener implements Response.Listener, UpdateCallback {
    public final Object target;
    public final Object activationCode;

    public ActivationResponseListener(Object target, Object code) {
        this.target = target;
        this.activationCode = code;
    }

    @Override
    public void onResponse(String jsonResponse) {
        // Both casts follow the update-check meaning of the two slots; a listener built for
        // activation would fail here with ClassCastException.
        UpdateDialogHolder holder = (UpdateDialogHolder) this.target;
        Activity activity = (Activity) this.activationCode;
        try {
            // getJSONObject and getString throw JSONException when the android object or any of
            // version, path or md5 is absent, so any such gap ends in onUpdateCheckFailed.
            JSONObject androidObj = new JSONObject(jsonResponse).getJSONObject("android");
            String version = androidObj.getString("version");
            String downloadPath = androidObj.getString("path");
            String md5 = androidObj.getString("md5");

            if (version == null || version.isEmpty()) {
                holder.onUpToDate();
                return;
            }

            // Example: remote "1.10" matches local part 1, then 10 > 2, so an update is found;
            // remote "1.2.0" pads local with 0 in the third slot, the loop ends with no
            // difference, and hasUpdate stays false.
            String localVersion = "1.2";
            boolean hasUpdate;
            // Compare dotted versions part by part; missing parts count as 0.
            try {
                String[] localParts = localVersion.split("\\.");
                String[] remoteParts = version.split("\\.");
                int maxLength = Math.max(localParts.length, remoteParts.length);
                hasUpdate = false;
                for (int i = 0; i < maxLength; i++) {
                    int local = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                    int remote = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
                    if (remote > local) {
                        hasUpdate = true;
                        break;
                    }
                    if (remote < local) {
                        hasUpdate = false;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric part such as "1.2b" counts as no update, so the holder hears
                // onUpToDate instead of a failure.
                hasUpdate = false;
            }

            if (hasUpdate) {
                // The holder is told about the update before the dialog is built; the buttons and
                // progress indicator are looked up on the dialog only after show().
                holder.onUpdateFound();
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogView = inflater.inflate(R.layout.layout_update_dialog, null);

                AlertDialogHelper builder = new AlertDialogHelper(activity, R.style.CleanCustomDialogStyle);
                builder.params.view = dialogView;
                PromptDialog alertDialog = builder.create();
                alertDialog.show();

                Button btnLater = (Button) alertDialog.findViewById(R.id.btnMaybeLater);
                Button btnUpdate = (Button) alertDialog.findViewById(R.id.btnDownloadUpdate);
                LinearProgressIndicator progressIndicator = (LinearProgressIndicator) alertDialog.findViewById(R.id.progressIndicator);
                // Starts null and goes to DownloadUpdateClickListener together with the path, md5,
                // buttons and progress indicator from this response.
                AtomicReference<String> currentApkPath = new AtomicReference<>(null);

                btnLater.setOnClickListener(new DialogDismissListener(holder, alertDialog));
                btnUpdate.setOnClickListener(new DownloadUpdateClickListener(currentApkPath, activity, holder, alertDialog, btnUpdate, btnLater, downloadPath, md5, progressIndicator));
            } else {
                holder.onUpToDate();
            }
        } catch (JSONException e) {
            holder.onUpdateCheckFailed();
            AppLog.error("Update", "Failed to parse update response", e);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Here target must be the PaidFilterActivity and activationCode the entered code string,
        // the reverse of the update path's casts.
        String activationResult = (String) response;

        PaidFilterActivity activity = (PaidFilterActivity) this.target;
        // Newlines are stripped so a single-line value is stored; a reply containing "error"
        // anywhere counts as a rejected code.
        activity.dnsValue = activationResult.replaceAll("\n", "");
        AppLog.debug("PaidFilter", "API response received");
        if (!activity.dnsValue.contains("error")) {
            // On success the value is stored under pdv and the code under ac in AppPreferences,
            // and isFirstTime is set to 1 in the prefs file before the VPN step.
            AppPreferences.get(activity).edit().putString("pdv", activity.dnsValue).apply();
            AppPreferences.get(activity).edit().putString("ac", (String) this.activationCode).apply();
            activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("isFirstTime", 1).apply();
            String filterTag = activity.dnsValue;
            // The same value is published to MyAccessibilityService.dotValue before the VPN is
            // started.
            MyAccessibilityService.dotValue.set(filterTag);
            AppLog.info("PaidFilter", "Chromebook: activating VPN filter — " + filterTag);

            // VpnService.prepare returns an Intent while user consent is still needed; its result
            // returns to the activity with request code 101, and without one the VPN starts at
            // once.
            Intent vpnIntent = VpnService.prepare(activity);
            if (vpnIntent != null) {
                activity.startActivityForResult(vpnIntent, 101);
            } else {
                activity.startVpnService();
            }
        } else {
            // A rejected code stores nothing and only shows a message in passwView.
            activity.passwView.setText("Wrong activation code\nPlease contact our support for help.");
        }
    }
}
