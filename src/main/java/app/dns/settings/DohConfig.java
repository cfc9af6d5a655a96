/*
 * Holds static DNS settings: a host-to-address cache, the choice of DoH server, and construction
 * of DohServer objects. resolveDohServer reads prefs and appContext, which must be assigned from
 * outside before they take effect. While prefs is null it returns the built-in family-filter
 * server. A pdv preference in the custom form overrides the primary_server preference.
 */
package app.dns.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;

import core.AppLog;
import core.AppPreferences;

public abstract class DohConfig {
    /**
     * Maps a host name to the list of addresses it resolved to; a later cacheDomain for the same
     * host replaces the list.
     */
    public static HashMap resolvedHosts;
    public static SharedPreferences prefs;
    public static Context appContext;

    static {
        resolvedHosts = new HashMap();
    }

    public static void cacheDomain(String domain) {
        // The domain may carry a path, so it is prefixed with a scheme for Uri to pull out the
        // host; for example, host/doh/ gives host.
        String host = Uri.parse("https://" + domain).getHost();
        try {
            // Blocking name lookup; on failure only a log is written and any earlier entry stays.
            resolvedHosts.put(host, Arrays.asList(InetAddress.getAllByName(host)));
            AppLog.debug("DNS", "Cached domain: " + host);
        } catch (Exception e) {
            AppLog.errorWithCause("DNS", "Failed to cache domain: " + host, e);
        }
    }

    public static String resolveDohServer() {
        if (prefs == null) {
            return "doh.dnsfilter.example/doh/family-filter/";
        }
        String pdv = "";
        if (appContext != null) {
            pdv = AppPreferences.get(appContext).getString("pdv", "");
        }
        if (!pdv.isEmpty()) {
            String customFilter = null;
            try {
                String[] parts = pdv.split("\\.");
                String firstSegment = parts[0];
                if (firstSegment.startsWith("custom")) {
                    // Only the part before the first dot matters; customabcd1234efgh5678.x gives
                    // device abcd1234efgh5678, which becomes the path segment abcd:1234:efgh:5678.
                    String device = firstSegment.substring(6);
                    // 16 characters become four colon-separated groups of four
                    if (device.length() == 16) {
                        StringBuilder normalized = new StringBuilder();
                        for (int i = 0; i < 16; i += 4) {
                            if (normalized.length() > 0) {
                                normalized.append(":");
                            }
                            normalized.append(device, i, i + 4);
                        }
                        customFilter = "doh.dnsfilter.example/doh/custom-filter/" + normalized + "/";
                    }
                }
            } catch (Exception ignored) {
            }
            // A device of any other length, a missing prefix or an exception leaves customFilter
            // null, so the code falls through to the primary_server preference.
            if (customFilter != null) {
                return customFilter;
            }
        }
        return prefs.getString("primary_server", "doh.dnsfilter.example/doh/family-filter/");
    }

    public static DohServer createServer(String serverUrl) {
        serverUrl.contains("dns.dnsfilter");
        if (serverUrl.contains("adult-filter") || serverUrl.contains("custom-filter")) {
        }
        // Each call makes a new DohServer and counts it in the static instanceCount.
        DohServer server = new DohServer(serverUrl);
        DohServer.instanceCount++;
        return server;
    }
}
