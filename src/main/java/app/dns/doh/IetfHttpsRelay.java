/*
 * Gives DoH relays a shared queue of outstanding queries, a failure counter and an HTTP client
 * whose name lookup prefers a prepared host map.
 */
package app.dns.doh;

import android.os.ParcelFileDescriptor;

import com.fennetix.androidapp.vpn.MainVpnService;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import app.dns.settings.DohConfig;

/**
 * A DoH relay in the RFC 8484 GET form. It tracks the queries in flight and the run of failed
 * requests; the DoH hosts resolve to the addresses the service cached before building the tunnel.
 */
public abstract class IetfHttpsRelay extends DohRelay {
    public final Pending pending = new Pending();
    /**
     * Atomic, so it can be updated from more than one thread without a lock.
     */
    public final AtomicInteger consecutiveFailures = new AtomicInteger();
    /**
     * Lookup tries DohConfig.resolvedHosts first. Only hosts missing from that map go to the
     * system resolver, so a mapped DoH host never triggers a system lookup.
     */
    public final OkHttpClient httpClient = new OkHttpClient.Builder()
            .dns(host -> DohConfig.resolvedHosts.containsKey(host)
                    ? (List<InetAddress>) DohConfig.resolvedHosts.get(host) : Dns.SYSTEM.lookup(host))
            .build();

    public IetfHttpsRelay(ParcelFileDescriptor vpnInterface, MainVpnService vpnService) {
        super(vpnInterface, vpnService);
    }

    /** Queries just sent: added by the thread that reads the tunnel, taken by the one that answers. */
    public static final class Pending {
        /**
         * A thread-safe queue, so the reading thread and the answering thread need no extra
         * locking.
         */
        public final LinkedBlockingQueue<PendingDohQuery> queries = new LinkedBlockingQueue<>();
    }
}
