/*
 * Pairs a tunnel packet with the DoH server asked about it, and holds the reply once it arrives.
 */
package app.dns.doh;

import org.minidns.dnsmessage.DnsMessage;
import org.pcap4j.packet.IpPacket;

/**
 * One DNS query sent over DoH. DohResponseCallback sets result, then done, from an OkHttp thread;
 * the relay then answers packet with result.
 */
public final class PendingDohQuery {
    public final IetfHttpsRelay relay;
    public final IpPacket packet;
    public final String host;
    /**
     * Volatile, so the relay thread sees the reply written on the OkHttp thread. result is written
     * before done, so a reader that sees done also sees result.
     */
    public volatile byte[] result;
    public volatile boolean done;

    public PendingDohQuery(IetfHttpsRelay relay, IpPacket packet, DnsMessage query, String dohServer) {
        this.relay = relay;
        this.packet = packet;
        this.host = dohServer;
    }
}
