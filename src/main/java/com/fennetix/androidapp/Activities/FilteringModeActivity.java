/*
 * Lets the user choose between VPN mode and Private DNS mode for filtering. The choice is stored
 * in the "filtering_mode" preference of a DnsFallbackManager and defaults to "private_dns". Card
 * taps go to FilteringModeClickListener. requestModeChange shows a confirmation dialog whose
 * positive button is a VpnPermissionListener. applyMode saves the mode and starts or stops the VPN
 * and monitoring, and onActivityResult calls it with "vpn" when request 201 succeeds.
 * updateCardSelection redraws both cards for a mode.
 */
package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import app.dialogs.AlertDialogBuilder;

import dns.DnsFallbackManager;

import app.helpers.AlertDialogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import app.ui.listeners.FilteringModeClickListener;
import app.ui.listeners.VpnPermissionListener;

import base.BaseActivity;

import core.AppLog;

public class FilteringModeActivity extends BaseActivity {
    public LinearLayout vpnModeCard;
    public LinearLayout privateDnsModeCard;
    public TextView vpnRadio;
    public TextView privateDnsRadio;
    public DnsFallbackManager fallbackManager;
    /**
     * Any value other than "vpn" is treated as Private DNS mode throughout this class.
     */
    public String currentMode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtering_mode);

        fallbackManager = new DnsFallbackManager(this);
        currentMode = fallbackManager.prefs.getString("filtering_mode", "private_dns");

        vpnModeCard = findViewById(R.id.vpn_mode_card);
        privateDnsModeCard = findViewById(R.id.private_dns_mode_card);
        vpnRadio = findViewById(R.id.vpn_radio);
        privateDnsRadio = findViewById(R.id.private_dns_radio);

        // The cards are drawn before the listeners are attached, so the screen opens showing the
        // saved mode.
        updateCardSelection(currentMode);

        vpnModeCard.setOnClickListener(new FilteringModeClickListener(this, 0));

        privateDnsModeCard.setOnClickListener(new FilteringModeClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The monitor started by choosing Private DNS ends with this screen; the status screen runs its own.
        fallbackManager.stopMonitoring();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                applyMode("vpn");
            } else {
                // When permission is refused, the mode, the preference and the cards all stay
                // unchanged.
                Toast.makeText(this, "VPN permission required to use VPN mode", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only "vpn" gets the VPN wording; any other target gets the Private DNS text. The dialog
     * itself changes nothing: the change goes through the listener, and Cancel, with a null
     * listener, just closes the dialog.
     */
    public final void requestModeChange(String targetMode) {
        String title, message, positiveAction;
        if ("vpn".equals(targetMode)) {
            title = "Switch to VPN Mode?";
            message = "DNS will always route through a local VPN tunnel. Use this if Private DNS isn't working on your network. Slightly higher battery use.";
            positiveAction = "Switch to VPN";
        } else {
            title = "Switch to Private DNS Mode?";
            message = "DNS filtering will use Private DNS with automatic VPN fallback. Lower battery use.";
            positiveAction = "Switch";
        }

        AlertDialogHelper h = new AlertDialogHelper(this);
        AlertDialogBuilder params = h.params;
        params.title = title;
        params.message = message;
        VpnPermissionListener listener = new VpnPermissionListener(this, targetMode);
        params.positiveText = positiveAction;
        params.positiveListener = listener;
        params.negativeText = "Cancel";
        params.negativeListener = null;
        h.create().show();
    }

    public final void applyMode(String mode) {
        DnsFallbackManager manager = fallbackManager;
        // The preference is written first; apply() updates the in-memory value at once and writes
        // it to disk in the background.
        manager.prefs.edit().putString("filtering_mode", mode).apply();
        AppLog.d("DnsFallbackManager", "Filtering mode changed to: ".concat(mode));
        if ("vpn".equals(mode)) {
            // In VPN mode, any pending check is cancelled without interrupting it, its scheduler
            // is shut down, and both fields are cleared.
            Future future = manager.pendingCheck;
            if (future != null) {
                future.cancel(false);
                manager.pendingCheck = null;
            }
            ExecutorService scheduler = manager.scheduler;
            if (scheduler != null) {
                scheduler.shutdownNow();
                manager.scheduler = null;
            }
            // The VPN is started only when filtering should be active and the service is not
            // already running, so it is never started twice.
            if (manager.shouldFilter() && !MainVpnService.isActivated()) {
                manager.startVpn();
            }
        } else {
            // graceUntil is a static deadline 30000 ms ahead, set before the VPN is stopped and
            // monitoring starts; at time T it becomes T + 30000.
            DnsFallbackManager.graceUntil = System.currentTimeMillis() + 30000L;
            manager.stopVpn();
            manager.startMonitoring();
        }
        // currentMode and the cards are updated even when the VPN was not started.
        currentMode = mode;
        updateCardSelection(mode);
        String label = "vpn".equals(mode) ? "VPN mode enabled" : "Private DNS mode enabled";
        Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
    }

    public final void updateCardSelection(String mode) {
        if ("vpn".equals(mode)) {
            vpnModeCard.setBackgroundResource(R.drawable.card_unselected);
            privateDnsModeCard.setBackgroundResource(R.drawable.card_selected);
            vpnRadio.setText("\u25cb");
            vpnRadio.setTextColor(getResources().getColor(R.color.state_inactive, null));
            privateDnsRadio.setText("\u25cf");
            privateDnsRadio.setTextColor(getResources().getColor(R.color.state_active, null));
        } else {
            vpnModeCard.setBackgroundResource(R.drawable.card_selected);
            privateDnsModeCard.setBackgroundResource(R.drawable.card_unselected);
            vpnRadio.setText("\u25cf");
            vpnRadio.setTextColor(getResources().getColor(R.color.state_active, null));
            privateDnsRadio.setText("\u25cb");
            privateDnsRadio.setTextColor(getResources().getColor(R.color.state_inactive, null));
        }
    }
}
