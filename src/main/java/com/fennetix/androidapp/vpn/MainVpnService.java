package com.fennetix.androidapp.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import com.fennetix.androidapp.Activities.StatusActivity;
import com.fennetix.androidapp.R;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import doh.DnsPacketRelay;
import app.dns.doh.VpnPacketRelay;
import core.AppLog;
import app.dns.settings.DohConfig;
import app.dns.settings.DohServer;

/**
 * Foreground VPN service whose tunnel carries only traffic to the DNS alias addresses and hands
 * the tunnel descriptor to a relay. It is its own Runnable: every start or rebuild runs run() on a
 * fresh thread.
 */
public class MainVpnService extends VpnService implements Runnable {
    private static final String NOTIFICATION_CHANNEL_ID = "fennetix_vpn";
    private static final int NOTIFICATION_ID = 1;
    public static final String ACTION_VPN_STATUS = "com.fennetix.VPN_STATUS";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_TRANSPORT = "transport";
    private static final long NETWORK_CHANGE_DEBOUNCE_MS = 3000; // Debounce rapid network changes
    /**
     * Set while a captive-portal DoH probe is running.
     */
    public static volatile boolean captivePortalProbeInProgress = false;

    /**
     * Set once a network change has been handled; used to debounce
     * rapid successive network callbacks.
     */
    public static boolean networkChangeScheduled = false;

    /**
     * Copied into the "isRunning" preference on each start, and on each release or kill that finds
     * a thread.
     */
    public static boolean isRunning = false;
    SharedPreferences prefs;

    private ParcelFileDescriptor vpnInterface;
    private final IBinder mainBinder = new LocalBinder();
    private Thread vpnThread;
    private VpnPacketRelay provider;
    public HashMap<String, DohServer> dnsServers;
    public static DohServer primaryServer = null;
    public static DohServer secondaryServer = null;
    /**
     * Stays "Unknown" until onAvailable supplies WiFi, Cellular or Ethernet.
     */
    public String lastTransport = "Unknown";

    private static boolean activated = false;

    /**
     * Set in onCreate and read by NetworkChangeCallback, so the callbacks rely on onCreate having
     * run.
     */
    static ConnectivityManager mgr;
    private static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Time of the last change that was acted on; debounced changes leave it untouched.
     */
    static long lastNetworkChangeTime = 0;
    /** Tunnel-side alias address for the primary DoH server */
    private static InetAddress aliasPrimary;
    /** Tunnel-side alias address for the secondary DoH server */
    private static InetAddress aliasSecondary;

    /**
     * Broadcast current VPN state so the UI can update.
     */
    public final void broadcastStatus(String status, String transport) {
        // This package sends the status values active, reconnecting, off and disconnected; the
        // transport is empty for off and disconnected.
        Intent intent = new Intent(ACTION_VPN_STATUS);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_TRANSPORT, transport);
        sendBroadcast(intent);
    }


    /**
     * Check if the VPN has been activated.
     * @return true if the VPN service is currently activated, false otherwise
     */
    public static boolean isActivated() {
        return activated;
    }


    /**
     * Probes the DoH server by attempting a TCP connection to port 443
     * with a 5 second timeout.
     *
     * @return true if port 443 is reachable on the primary DoH server
     */
    public final boolean probeDoh() {
        // Blocks for up to the 5 second connect timeout, so call it off the main thread. On the
        // main thread the platform throws on network I/O, and this catch turns that into false.
        try {
            // Use a raw TCP socket to port 443 — we don't need to establish TLS,
            // we just need to know if the port is open.
            Socket socket = new Socket();
            socket.connect(
                new InetSocketAddress(System.getProperty("fennetix.probeDohIp", "203.0.113.10"), 443),
                5000 // 5 second timeout
            );
            socket.close();
            return true;
        } catch (Exception e) {
            AppLog.warn("Network", "DoH probe failed — port 443 unreachable: " + e.getMessage());
            return false;
        }
    }
    

    /**
     * Starts a new VPN thread, which rebuilds the tunnel and DNS servers
     * via {@link #run()}.
     */
    public final void recreateDns() {
        // Expects releaseDns to have run first: vpnThread is overwritten, not stopped. No
        // foreground or status work is done here.
        activated = true;
        vpnThread = new Thread(this, "SafeFilter");
        isRunning = true;
        vpnThread.start();
        prefs.edit().putBoolean("isRunning", isRunning).apply();
        AppLog.info("VPN", "DNS service recreated after network change");
    }

    /**
     * Release DNS resolution — closes the VPN interface, stops the relay loop,
     * and clears the DNS server map. If a VPN thread was running, the resolved
     * host cache is cleared as well.
     */
    final synchronized void releaseDns() {
        AppLog.verbose("VPN", "releaseDns() — tearing down VPN tunnel for reconnect");
        // Unlike kill, the service keeps running and no status is broadcast; the caller reports
        // "reconnecting".
        boolean wasRunning = false;
        try {
            // Close the VPN tunnel
            if (vpnInterface != null) {
                vpnInterface.close();
                vpnInterface = null;
            }

            // Stop the provider and clear the thread reference
            if (vpnThread != null) {
                isRunning = false;
                wasRunning = true;
                if (provider != null) {
                    provider.stopped = true;
                    vpnThread.interrupt();
                    provider.closeDescriptors();
                } else {
                    vpnThread.interrupt();
                }
                vpnThread = null;
            }

            // Clear DNS server maps
            if (dnsServers != null) {
                dnsServers.clear();
                dnsServers = null;
            }
        } catch (Exception e) {
            AppLog.error("VPN", "Error during releaseDns()", e);
        }
        // The cache reset and saved flag happen only if a thread existed, so a repeated call just
        // closes whatever is left.
        if (wasRunning) {
            DohConfig.resolvedHosts = new HashMap<>();
            AppLog.info("VPN", "DNS released for recreate — cache cleared");
            prefs.edit().putBoolean("isRunning", isRunning).apply();
        }
    }

    private InetAddress addDnsServer(Builder builder, String vpndns, byte[] ip6_dns, DohServer server) throws UnknownHostException {
        int specific_num = dnsServers.size();
        // A value containing "/" is taken as a URL and always gets an IPv4 alias; its host is not
        // resolved here.
        if (server.url.contains("/")) {
            String aliasIp = String.format(vpndns, specific_num + 2);
            dnsServers.put(aliasIp, server);
            builder.addRoute(aliasIp, 32);
            return InetAddress.getByName(aliasIp);
        }
        InetAddress ia = InetAddress.getByName(server.url);
        // Returns null when the server is IPv6 but the tunnel has no IPv6 address.
        if (ia instanceof Inet6Address && ip6_dns == null)
            AppLog.warn("DNS", "Ignoring IPv6 DNS server (no IPv6 support): " + ia);
        else if (ia instanceof Inet4Address) {
            String aliasIp = String.format(vpndns, specific_num + 2);
            ia.getHostAddress();
            dnsServers.put(aliasIp, server);
            builder.addRoute(aliasIp, 32);
            return InetAddress.getByName(aliasIp);
        }
        else if (ia instanceof Inet6Address) {
            // Overwrites the last byte of the shared ip6_dns array, so the aliases end in 2 and 3
            // within the /120.
            ip6_dns[ip6_dns.length - 1] = (byte) (specific_num + 2);
            InetAddress server_addr_v6 = InetAddress.getByAddress(ip6_dns);
            ia.getHostAddress();
            dnsServers.put(server_addr_v6.getHostAddress(), server);
            builder.addRoute(server_addr_v6, 128);
            return server_addr_v6;
        }
        return null;
    }

    /**
     * Runs on every start command to put the service in the foreground. Low importance keeps the
     * ongoing notification silent.
     */
    private void startForegroundWithNotification() {
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "SafeFilter DNS Protection",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Shows when DNS filtering is active via VPN fallback");
        channel.setShowBadge(false);

        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, StatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("SafeFilter Active")
                .setContentText("DNS filtering via VPN fallback")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        startForeground(NOTIFICATION_ID, notification);
        AppLog.info("VPN", "Foreground notification started");
    }

    /**
     * Full stop: tears down like releaseDns, reports "off" and stops the service. dnsServers is
     * dropped without being cleared.
     */
    public synchronized void kill() {
        AppLog.info("VPN", "kill() — stopping VPN service");
        boolean wasRunning = false;
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
                vpnInterface = null;
            }

            if (vpnThread != null) {
                isRunning = false;
                wasRunning = true;
                if (provider != null) {
                    provider.stopped = true;
                    vpnThread.interrupt();
                    provider.closeDescriptors();
                } else {
                    vpnThread.interrupt();
                }
                vpnThread = null;
            }

            dnsServers = null;
        } catch (Exception e) {
            AppLog.error("VPN", "Error during kill()", e);
        }

        broadcastStatus("off", "");
        stopSelf();
        if (wasRunning) {
            DohConfig.resolvedHosts = new HashMap<>();
            AppLog.info("VPN", "VPN service stopped — cache cleared");
            prefs.edit().putBoolean("isRunning", isRunning).apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mainBinder;
    }

    @Override
    public void onCreate() {
        AppLog.info("VPN", "MainVpnService.onCreate()");
        prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Context applicationContext = getApplicationContext();
        DohConfig.appContext = applicationContext.getApplicationContext();
        DohConfig.prefs = applicationContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new NetworkChangeCallback(this);

        // Restrict callback registration to relevant network types only
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        // A network qualifies if it has internet and any one of the listed transports.
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        NetworkRequest networkRequest = requestBuilder.build();
        mgr.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    public void onDestroy() {
        AppLog.info("VPN", "onDestroy() — service being destroyed");
        // kill() also runs from onRevoke, so it can run twice. The second call finds nothing to
        // close.
        kill();
        activated = false;
        super.onDestroy();
        // The callback registered in onCreate is removed only here.
        if (networkCallback != null) {
            mgr.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    @Override
    public void onRevoke() {
        kill();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("VPN", "onStartCommand — starting VPN service");
        // Called first so the service is in the foreground before any thread work starts.
        startForegroundWithNotification();
        activated = true;
        vpnThread = new Thread(this, "SafeFilter");
        isRunning = true;
        vpnThread.start();
        // Normal start — send "active" to UI
        broadcastStatus("active", lastTransport);
        prefs.edit().putBoolean("isRunning", isRunning).apply();
        // START_STICKY lets the system restart the service after it is killed. The intent may then
        // be null, but this method never reads it.
        return START_STICKY;
    }

    @Override
    public void run() {
        AppLog.info("VPN", "run() — building VPN tunnel");
        try {
            // Reset the resolved-host cache and cache both DoH server hostnames
            DohConfig.resolvedHosts = new HashMap<>();
            DohConfig.cacheDomain(
                DohConfig.createServer(DohConfig.resolveDohServer()).url
            );
            SharedPreferences dohPrefs = DohConfig.prefs;
            DohConfig.cacheDomain(
                DohConfig.createServer(
                    dohPrefs == null ? "doh.safefilter.example/doh/family-filter/"
                            : dohPrefs.getString("secondary_server", "doh.safefilter.example/doh/family-filter/")
                ).url
            );

            Builder builder = new Builder()
                    .setSession("SafeFilter")
                    .setMtu(1500);

            // Exclude our own app and the Play Store from the VPN tunnel
            builder.addDisallowedApplication(this.getPackageName());
            // Apps on the disallowed list bypass the tunnel, so this app's own DoH traffic never
            // enters it. The store exclusion throws when that package is not installed, and the
            // error is ignored.
            try {
                builder.addDisallowedApplication("com.android.vending");
            } catch (Exception ignored) {
            }

            // We try multiple ranges for the IPv4 tunnel address;
            // the first one the builder accepts is used.
            String[] ipv4Ranges = new String[]{
                    "10.0.0",           // Standard private range
                    "192.0.2",          // TEST-NET-1 (RFC5737) — documentation-only
                    "198.51.100",       // TEST-NET-2 (RFC5737)
                    "203.0.113",        // TEST-NET-3 (RFC5737)
                    "192.168.50",       // Private subnet
            };

            // Stays null if every range is rejected. The accepted range becomes a pattern such as
            // "10.0.0.%d": .1 is the tunnel's own address, and server aliases start at .2.
            String vpndns = null;
            for (String range : ipv4Ranges) {
                try {
                    String addr = range + ".1";
                    // Test if this address can be added
                    builder.addAddress(addr, 24);
                    // If it didn't throw, this is our range
                    vpndns = range + ".%d";
                    break;
                } catch (IllegalArgumentException e) {
                    // This range was rejected, try next
                    continue;
                }
            }

            // IPv6 tunnel address in 2001:db8::/120
            byte[] ip6_dns = new byte[]{32, 1, 13, -72, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Prefix 120 leaves the final byte free for the per-server aliases. On failure ip6_dns
            // becomes null, which makes addDnsServer skip IPv6 servers.
            try {
                builder.addAddress(InetAddress.getByAddress(ip6_dns), 120);
            } catch (Exception e) {
                ip6_dns = null;
                AppLog.warn("VPN", "IPv6 not available — continuing with IPv4 only");
            }

            // Uses the same resolution as the names cached above, so each server matches what was
            // just cached.
            primaryServer = (DohServer) DohConfig.createServer(DohConfig.resolveDohServer()).clone();
            SharedPreferences secondaryPrefs = DohConfig.prefs;
            secondaryServer = (DohServer) DohConfig.createServer(secondaryPrefs != null
                    ? secondaryPrefs.getString("secondary_server", "doh.safefilter.example/doh/family-filter/")
                    : "doh.safefilter.example/doh/family-filter/").clone();
            dnsServers = new HashMap<>();

            // Primary is added first so it gets the lower alias.
            aliasPrimary = addDnsServer(builder, vpndns, ip6_dns, primaryServer);
            aliasSecondary = addDnsServer(builder, vpndns, ip6_dns, secondaryServer);
            AppLog.info("DNS", "Primary: " + primaryServer.url + " → " + aliasPrimary);
            AppLog.info("DNS", "Secondary: " + secondaryServer.url + " → " + aliasSecondary);
            // Use the alias addresses as the tunnel's DNS servers; a skipped (null) server has none.
            if (aliasPrimary != null) builder.addDnsServer(aliasPrimary);
            if (aliasSecondary != null) builder.addDnsServer(aliasSecondary);
            // Reads on the tunnel descriptor block until a packet arrives instead of returning at
            // once.
            builder.setBlocking(true);

            // Allow both IPv4 and IPv6 address families through this VPN.
            builder.allowFamily(OsConstants.AF_INET);
            // Only the alias routes (/32, /128) enter the tunnel. Allowing both families keeps a
            // family without routes from being blocked.
            builder.allowFamily(OsConstants.AF_INET6);

            // establish() returns null when the app is not prepared for VPN use or consent was
            // revoked. A kill or releaseDns while the tunnel was being built has replaced vpnThread,
            // and then no tunnel is opened; one after this block finds the relay and stops it.
            synchronized (this) {
                if (vpnThread != Thread.currentThread()) return;
                vpnInterface = builder.establish();
                if (vpnInterface == null) {
                    AppLog.error("VPN", "Failed to establish VPN interface — vpnInterface is null");
                    return;
                }
                AppLog.info("VPN", "VPN tunnel established — starting DNS provider");
                provider = new DnsPacketRelay(vpnInterface, this);
                provider.stopped = false;
            }
            provider.start();
        } catch (Exception e) {
            // Errors are only logged. The running flags set by the starter stay true even though
            // there is no tunnel.
            AppLog.error("VPN", "Fatal error in VPN run()", e);
        }
    }
}
