/*
 * Shows which DNS filter is in effect and links to the other screens. onResume starts
 * DnsFallbackManager once, picking VPN fallback or Private DNS monitoring from filtering_mode,
 * registers statusReceiver for the VPN status broadcast and redraws; onPause undoes each of these.
 * updateStatus derives the label from AppUtils.lastDnsHost and the colour state from flags on
 * DnsFallbackManager, AppUtils and MainVpnService.
 */
package com.fennetix.androidapp.Activities;

import callbacks.DnsStatusListener;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import compat.ColorResolver;

import ui.StatusReceiver;

import dns.DnsFallbackManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import app.ui.listeners.StatusMenuClickListener;
import app.ui.listeners.StatusPasscodeCallback;

import base.BaseActivity;

import core.AppLog;

import app.util.AppUtils;

public class StatusActivity extends BaseActivity {

    public TextView statusText;
    public Button portalButton;
    public DnsFallbackManager dnsFallbackManager;
    /**
     * One instance per activity, so onPause unregisters exactly the receiver onResume registered.
     */
    public final StatusReceiver statusReceiver = new StatusReceiver(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        View statusLayout = findViewById(R.id.layoutStatus);
        // Hidden from the start; nothing in this class shows it again.
        statusLayout.setVisibility(View.GONE);

        statusText = findViewById(R.id.textStatus);
        portalButton = findViewById(R.id.buttonPortal);
        portalButton.setOnClickListener(new StatusMenuClickListener(this, 0));

        dnsFallbackManager = new DnsFallbackManager(this);

        // Runs before monitoring and the receiver start, so the first draw reflects whatever
        // static state earlier screens left.
        updateStatus();

        findViewById(R.id.buttonCleanBrowser).setOnClickListener(new StatusMenuClickListener(this, 1));

        findViewById(R.id.buttonNetStats).setOnClickListener(new StatusMenuClickListener(this, 2));
        findViewById(R.id.buttonSettings).setOnClickListener(new StatusMenuClickListener(this, 3));
        findViewById(R.id.buttonDoH).setOnClickListener(new StatusMenuClickListener(this, 4));
        findViewById(R.id.buttonMode).setOnClickListener(new StatusMenuClickListener(this, 5));
        findViewById(R.id.buttonReport).setOnClickListener(new StatusMenuClickListener(this, 6));

        // Replaced by a DnsStatusListener on the first resume that starts monitoring, so this
        // callback is in place only until then.
        AppUtils.updateListener = new StatusPasscodeCallback(this, 2);
    }

    @Override
    public final void onResume() {
        super.onResume();

        DnsFallbackManager manager = dnsFallbackManager;
        // The flag makes repeated resumes start monitoring only once; onPause clears it so the
        // next resume starts again.
        if (!manager.monitoring) {
            manager.monitoring = true;
            AppLog.d("DnsFallbackManager", "Started monitoring — filteringMode="
                    + manager.prefs.getString("filtering_mode", "private_dns"));
            AppUtils.updateListener = new DnsStatusListener(manager);
            if ("vpn".equals(manager.prefs.getString("filtering_mode", "private_dns"))) {
                // In vpn mode the fallback starts only when the manager asks for it, the VPN is
                // not already up and the current time in ms is past fallbackBlockedUntil;
                // otherwise nothing starts on this resume.
                if (manager.shouldFallback() && !MainVpnService.isActivated()
                        && System.currentTimeMillis() > DnsFallbackManager.fallbackBlockedUntil) {
                    manager.startVpnFallback();
                }
            } else {
                // Every other mode, including the private_dns default, monitors Private DNS
                // instead.
                manager.startPrivateDnsMonitor();
            }
        }

        IntentFilter filter = new IntentFilter("com.fennetix.VPN_STATUS");
        // From Android 13 the receiver is marked not exported, as dynamic receivers must declare
        // there; older releases use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }

        // Redrawn after registration so a change missed while paused shows now.
        updateStatus();
    }

    @Override
    public final void onPause() {
        super.onPause();

        DnsFallbackManager manager = dnsFallbackManager;
        // Cleared first so the next onResume goes through the full start path again.
        manager.monitoring = false;
        AppLog.d("DnsFallbackManager", "Stopped monitoring Private DNS status");
        Future pendingCheck = manager.pendingCheck;
        if (pendingCheck != null) {
            // cancel(false) leaves a check already running alone but stops one not yet started;
            // the scheduler is then shut down and both references dropped.
            pendingCheck.cancel(false);
            manager.pendingCheck = null;
        }
        ExecutorService scheduler = manager.scheduler;
        if (scheduler != null) {
            scheduler.shutdownNow();
            manager.scheduler = null;
        }
        manager.stopMonitoring();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // ignoring it keeps an unmatched pause from crashing.
            unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public final void updateStatus() {
        // Hidden first and shown again only by the two captive-portal states below.
        portalButton.setVisibility(View.GONE);

        String host = AppUtils.lastDnsHost;
        // Substrings are tested in order, so a host containing both "family" and "adult" reads
        // Family Filter; an unmatched or missing host clears dnsProbeEnabled, which rules out the
        // private_dns state below.
        if (AppUtils.dnsProbeEnabled && host != null) {
            if (host.contains("family")) {
                statusText.setText("Family Filter");
            } else if (host.contains("adult")) {
                statusText.setText("Adult Filter");
            } else if (host.endsWith("dnsfilter.example")) {
                statusText.setText("Premium Filter");
            } else {
                statusText.setText("No Filter");
                AppUtils.dnsProbeEnabled = false;
            }
        } else {
            statusText.setText("No Filter");
            AppUtils.dnsProbeEnabled = false;
        }

        String state;
        // Precedence is captive portal (split on whether DoH works), then Private DNS, then an
        // active VPN, else unprotected. Example: probe off and MainVpnService active gives
        // vpn_fallback.
        if (DnsFallbackManager.captivePortalDetected) {
            if (DnsFallbackManager.dohWorking) {
                state = "captive_portal_informed";
            } else {
                state = "captive_portal_paused";
            }
        } else if (AppUtils.dnsProbeEnabled) {
            state = "private_dns";
        } else if (MainVpnService.isActivated()) {
            state = "vpn_fallback";
        } else {
            state = "unprotected";
        }

        if ("private_dns".equals(state)) {
            statusText.setTextColor(ColorResolver.getColor(this, R.color.state_active));
            statusText.setBackgroundResource(R.drawable.border_green);
            AppLog.d("Status", "Filter active via Private DNS: " + statusText.getText());

        } else if ("vpn_fallback".equals(state)) {
            // VPN fallback keeps the green border but uses orange text, setting it apart from
            // Private DNS.
            statusText.setTextColor(0xFFFF9800);
            statusText.setBackgroundResource(R.drawable.border_green);
            AppLog.d("Status", "Filter active via VPN fallback: " + statusText.getText());

        } else if ("captive_portal_informed".equals(state)) {
            statusText.setTextColor(0xFFFF9800);
            statusText.setBackgroundResource(R.drawable.border_green);
            portalButton.setVisibility(View.VISIBLE);
            AppLog.d("Status", "Captive portal — filter active via DoH: " + statusText.getText());

        } else if ("captive_portal_paused".equals(state)) {
            // The only state that overrides the host label, replacing it with Filtering Paused.
            statusText.setText("Filtering Paused");
            statusText.setTextColor(0xFFD32F2F);
            statusText.setBackgroundResource(R.drawable.border_yellow);
            portalButton.setVisibility(View.VISIBLE);
            AppLog.d("Status", "Captive portal — DoH blocked, filtering paused");

        } else {
            // Reached only with the probe flag off, so the label here is No Filter.
            statusText.setTextColor(0xFF555555);
            statusText.setBackgroundResource(R.drawable.border_yellow);
            AppLog.d("Status", "No filter active");
        }
    }
}
