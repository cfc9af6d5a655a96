/*
 * Keeps a single-thread scheduler that runs this object's check repeatedly. Each network's Private
 * DNS state is published through static fields in AppUtils and a listener. startMonitoring must
 * run before any check happens, and stopMonitoring cancels the schedule and ends the thread. The
 * VPN starts through a foreground-service intent and stops through stopService.
 */
package dns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.fennetix.androidapp.vpn.MainVpnService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.tasks.SwitchTask;
import app.util.AppUtils;

import core.AppLog;

/**
 * Filtering mode "private_dns" is watched here: every 30 s the monitor reads the active network's Private DNS. When it
 * is not in use the VPN filters instead; otherwise the active DoT probe (SwitchTask kind 15) rotates to the VPN when
 * Private DNS fails. Neither starts the VPN inside the mode switch's grace period.
 */
public final class DnsFallbackManager implements Runnable {
    public static boolean captivePortalDetected;
    public static boolean dohWorking;
    public static boolean dnsRecovered;
    /**
     * Wall-clock milliseconds; a VPN start is held back while the current time is before either of
     * these values.
     */
    public static long fallbackBlockedUntil;
    public static long graceUntil;

    public final Context context;
    public final SharedPreferences prefs;
    public ScheduledFuture<?> pendingCheck;
    public ScheduledExecutorService scheduler;
    public boolean monitoring;
    public boolean enabled;
    public long lastRotation;

    public DnsFallbackManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Private DNS state of a network: host name and whether it is in use; the status screen is told. */
    public static void readPrivateDns(LinkProperties lp) {
        // A null LinkProperties, for example when there is no active network, clears the host and
        // marks Private DNS as not in use.
        AppUtils.lastDnsHost = lp == null ? null : lp.getPrivateDnsServerName();
        AppUtils.dnsProbeEnabled = lp != null && lp.isPrivateDnsActive();
        if (AppUtils.updateListener != null) {
            AppUtils.updateListener.onDismiss();
        }
    }

    /** A filter has been chosen: the free and paid filter screens mark set-up done when they pick one. */
    public boolean hasFilter() {
        // A missing key reads as -1, so a fresh install counts as having no filter chosen.
        return prefs.getInt("isFirstTime", -1) == 1;
    }

    public boolean shouldFilter() {
        return hasFilter();
    }

    public boolean shouldFallback() {
        return hasFilter();
    }

    public void startVpn() {
        context.startForegroundService(new Intent(context, MainVpnService.class));
        AppLog.d("DnsFallbackManager", "VPN service started");
    }

    public void rotateToVpn() {
        startVpn();
    }

    public void startVpnFallback() {
        startVpn();
    }

    public void stopVpn() {
        context.stopService(new Intent(context, MainVpnService.class));
    }

    public void startMonitoring() {
        monitoring = true;
        startPrivateDnsMonitor();
    }

    public void startPrivateDnsMonitor() {
        enabled = true;
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // Delay 0 runs the first check at once. The fixed delay counts 30 s from the end of each
        // run, so runs never overlap.
        pendingCheck = scheduler.scheduleWithFixedDelay(this, 0, 30, TimeUnit.SECONDS);
    }

    public void stopMonitoring() {
        enabled = false;
        monitoring = false;
        if (pendingCheck != null) {
            // cancel(false) does not interrupt, but shutdownNow below interrupts any check still
            // running.
            pendingCheck.cancel(false);
            pendingCheck = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            // Nulled so that a later start creates a fresh scheduler, since a scheduler that has
            // been shut down rejects new tasks.
            scheduler = null;
        }
    }

    @Override
    public void run() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        readPrivateDns(cm.getLinkProperties(cm.getActiveNetwork()));
        // A start needs all of these: monitoring enabled, Private DNS not in use, a filter chosen,
        // the fallback pref on (true by default) and the VPN not already running.
        if (enabled && !AppUtils.dnsProbeEnabled && shouldFallback() && prefs.getBoolean("vpn_fallback_enabled", true)
                && !MainVpnService.isActivated()) {
            // For example, graceUntil set to now + 5000 ms holds back starts for the next five
            // seconds, even when every other condition holds.
            if (System.currentTimeMillis() < graceUntil || System.currentTimeMillis() < fallbackBlockedUntil) {
                AppLog.info("DnsFallbackManager", "Private DNS not in use — VPN start suppressed, grace period or back-off active");
            } else {
                AppLog.debug("DnsFallbackManager", "Private DNS not in use — starting VPN fallback");
                startVpnFallback();
            }
        }
        // Runs inline on the scheduler thread on every tick, after the fallback check and whatever
        // that check decided.
        new SwitchTask(this, 15).run();
    }
}
