/*
 * Receives the outcome of one asynchronous DoH HTTP call and stores DNS answer bytes in the
 * pending query it belongs to. A transport failure or an unusable reply stores the SERVFAIL
 * fallback built for that query, while a readable reply has the client's original query id written
 * back. Every path writes result before setting done. Transport failures add to a counter the
 * whole relay shares, and any HTTP response clears it. A fifth consecutive failure blocks restarts
 * and stops the VPN service.
 */
package app.dns.doh;

import dns.DnsFallbackManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.minidns.dnsmessage.DnsMessage;

import core.AppLog;

public final class DohResponseCallback implements Callback {
    public final PendingDohQuery provider;
    public final byte[] fallbackResponse;
    public final int queryId;

    public DohResponseCallback(PendingDohQuery provider, byte[] response, int queryId) {
        this.provider = provider;
        this.fallbackResponse = response;
        this.queryId = queryId;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        AppLog.error("HttpsIetfProvider", "DoH request failed: " + e.getMessage());
        provider.result = fallbackResponse;
        provider.done = true;
        // The counter belongs to the relay, so failures from different queries add up; reaching 5
        // triggers the stop below.
        int failures = provider.relay.consecutiveFailures.incrementAndGet();
        // Stop the VPN after repeated failures and hold off restarts for a while
        if (failures >= 5) {
            AppLog.error("HttpsIetfProvider", "DoH unreachable after " + failures + " consecutive failures \u2014 stopping VPN");
            // 300000 ms gives the 300 s shown in the log; fallbackBlockedUntil holds an absolute
            // wall-clock time in milliseconds.
            long backoffMs = 300000L; // 300 seconds
            DnsFallbackManager.fallbackBlockedUntil = System.currentTimeMillis() + backoffMs;
            AppLog.info("DnsFallbackManager", "VPN restart suppressed for " + (backoffMs / 1000L) + "s (DoH failure backoff)");
            provider.relay.service.kill();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Any HTTP response, even an error status, counts as reaching the server, so only
        // transport failures build toward the stop.
        provider.relay.consecutiveFailures.set(0);
        try {
            if (response.isSuccessful() && response.body() != null) {
                byte[] responseBody = response.body().bytes();
                try {
                    DnsMessage dnsMessage = new DnsMessage(responseBody);
                    // The request went out with id 0, so the client's id is put back; a query with
                    // id 4660 gets a reply with id 4660.
                    dnsMessage = dnsMessage.asBuilder().setId(queryId).build();
                    responseBody = dnsMessage.toArray();
                } catch (Exception e) {
                    AppLog.error("HttpsIetfProvider", "Failed to parse DoH response body");
                    // A body that is not a valid DNS message is answered with SERVFAIL instead.
                    responseBody = fallbackResponse;
                }
                provider.result = responseBody;
            } else {
                AppLog.error("HttpsIetfProvider", "DoH HTTP error: " + response.code());
                provider.result = fallbackResponse;
            }
        } catch (Exception e) {
            AppLog.errorWithCause("HttpsIetfProvider", "Error handling DoH response", e);
            provider.result = fallbackResponse;
        } finally {
            // Runs on every path, including an exception while reading the body, so the response
            // is released and the query is always marked done.
            response.close();
            provider.done = true;
        }
    }
}
