package com.fennetix.androidapp.vpn;

import app.callbacks.ActionTask;
import app.tasks.SwitchTask;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import dns.DnsFallbackManager;
import core.AppLog;

/**
 * Turns connectivity events into tunnel rebuilds. The service creates and registers it, and this
 * class reads the service's static connectivity manager.
 */
public final class NetworkChangeCallback extends CaptivePortalProbe {

    public NetworkChangeCallback(MainVpnService service) {
        super(service);
    }

    /**
     * Handles network changes (WiFi ↔ Cellular, interface drops).
     * <p>
     * DNS recalibration strategy:
     * <ol>
     *   <li>Debounce rapid bursts (within 3s of the last handled change)</li>
     *   <li><b>Release</b> — tears down the VPN interface, relay, and DNS server map</li>
     *   <li><b>Wait</b> — a 2s delay before the follow-up task runs</li>
     * </ol>
     *
     * @param logReason diagnostic tag for the trigger event
     */
    public final void handleNetworkChange(String logReason) {
        // Example with changes every second at 0, 1, 2, 3 and 4 s: those at 0 and 3 are handled
        // and the rest dropped, because only handled changes move lastNetworkChangeTime.
        long now = System.currentTimeMillis();
        long timeSinceLast = now - MainVpnService.lastNetworkChangeTime;
        if (MainVpnService.networkChangeScheduled && timeSinceLast < 3000L) {
            AppLog.verbose("Network", "Network change debounced (" + timeSinceLast + "ms since last) — reason: " + logReason);
            return;
        }
        // Recorded before teardown; the 3s window counts from here.
        MainVpnService.lastNetworkChangeTime = now;
        MainVpnService.networkChangeScheduled = true;
        AppLog.info("Network", "Network change triggered — reason: " + logReason + ", rebuilding DNS in 2s");
        // Signal UI to show reconnecting state during the 2s window
        service.broadcastStatus("reconnecting", service.lastTransport);
        // Release old DNS resources, then run the follow-up task after a brief settle delay.
        service.releaseDns();

        // The follow-up goes to the main looper, so it runs on the main thread 2s after release,
        // whatever thread delivered this callback.
        android.os.Handler handler = new android.os.Handler(service.getMainLooper());
        handler.postDelayed(new ActionTask(this, logReason, 2), 2000);
    }

    /* ============================================================ */
    /*  NETWORK CALLBACKS                                           */
    /* ============================================================ */

    /**
     * Called when a new network becomes available (e.g., WiFi connects,
     * cellular activates).
     * <p>
     * We capture the transport type <em>before</em> calling
     * {@link #handleNetworkChange(String)} so that the UI broadcast
     * already carries the correct "WiFi" or "Cellular" label instead
     * of "Unknown".
     */
    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);

        // Capture the transport type so the UI gets it right away.
        android.net.NetworkCapabilities nc = MainVpnService.mgr.getNetworkCapabilities(network);
        // Without capabilities nothing is rebuilt. WiFi wins over Cellular and Ethernet when a
        // network reports several transports.
        if (nc != null) {
            String transport;
            if (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI))
                transport = "WiFi";
            else if (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR))
                transport = "Cellular";
            else if (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))
                transport = "Ethernet";
            else
                transport = "Unknown";
            service.lastTransport = transport;
            AppLog.info("Network", "Network Available — transport: " + transport);
            handleNetworkChange("onAvailable/" + transport);
        }
    }

    /**
     * Catches captive portal detection and validation changes.
     * <ul>
     *   <li>{@code NET_CAPABILITY_CAPTIVE_PORTAL} present and no probe running →
     *       launch a probe in a background thread.</li>
     *   <li>{@code NET_CAPABILITY_VALIDATED} present and a captive portal
     *       had been flagged → clear the flag and report the active state.</li>
     * </ul>
     *
     * @param network       the network whose capabilities changed
     * @param networkCapabilities the updated capabilities for {@code network}
     */
    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        boolean hasCaptivePortalBit = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        boolean hasValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The flag is set before the thread starts so repeated callbacks don't launch a second
        // probe. A callback carrying both bits takes this branch whenever no probe is running.
        if (hasCaptivePortalBit && !MainVpnService.captivePortalProbeInProgress) {
            MainVpnService.captivePortalProbeInProgress = true;
            AppLog.info("Network", "Captive portal detected — probing DoH on port 443");
            // Run the probe in a background thread — we can't block the
            // main thread or do network I/O here.
            Thread probeThread = new Thread(
                new SwitchTask(this, 11),
                "CaptivePortalProbe"
            );
            probeThread.start();
        } else if (hasValidated && DnsFallbackManager.captivePortalDetected) {
            // Network validated — captive portal resolved.
            AppLog.info("Network", "Network validated — clearing captive portal state");
            // Reached only when a portal was flagged earlier; plain validation callbacks change
            // nothing.
            DnsFallbackManager.captivePortalDetected = false;
            DnsFallbackManager.dnsRecovered = true;
            AppLog.info("DnsFallbackManager", "Captive portal state cleared");
            // Let the UI know we're back to active state.
            service.broadcastStatus("active", service.lastTransport);
        }
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        // Logged only; link changes never trigger a rebuild.
        super.onLinkPropertiesChanged(network, linkProperties);
        AppLog.verbose("Network", "Link properties changed for network: " + network);
    }

    /**
     * Called when a network is lost (e.g., WiFi drops, cellular deactivates).
     * If another network remains active, recalibrate DNS instead of killing
     * the VPN.
     */
    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        AppLog.info("Network", "Network Lost — checking for active network");
        // Check if another network remains active
        Network activeNetwork = MainVpnService.mgr.getActiveNetwork();
        // With no active network the tunnel is left as it is, and the next onAvailable triggers
        // the rebuild.
        if (activeNetwork != null) {
            // Another network is active; recalibrate DNS to it.
            AppLog.info("Network", "Network Lost but another network active — reconnecting DNS");
            handleNetworkChange("onLost/fallback");
        } else {
            AppLog.info("Network", "No active network — waiting for reconnect");
            if (DnsFallbackManager.captivePortalDetected) {
                // Clear the captive portal flag and report the disconnect to the UI.
                DnsFallbackManager.captivePortalDetected = false;
                DnsFallbackManager.dnsRecovered = true;
                AppLog.info("DnsFallbackManager", "Captive portal state cleared");
                service.broadcastStatus("disconnected", "");
            }
        }
    }
}
