/*
 * Relays DNS traffic from a VPN tunnel over DNS-over-HTTPS. processOutgoingPacket reads one IP
 * packet from the tunnel and keeps only UDP DNS queries whose destination address maps to a server
 * in the service's dnsServers. For each one it registers a PendingDohQuery and sends the query as
 * an asynchronous HTTPS GET, whose DohResponseCallback fills in the answer. enqueueDnsResponse
 * turns an answer back into an IP/UDP packet with mirrored addresses and ports and appends its
 * bytes to pendingPackets. The stopped flag ends the relay loop, and closeDescriptors releases the
 * descriptors and the tunnel interface.
 */
package app.dns.doh;

import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.util.Base64;

import com.fennetix.androidapp.vpn.MainVpnService;
import com.fennetix.androidapp.vpn.VpnException;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedList;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.minidns.dnsmessage.DnsMessage;
import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.IpSelector;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV6Packet;
import org.pcap4j.packet.UdpPacket;
import org.pcap4j.packet.UnknownPacket;

import core.AppLog;

public abstract class VpnPacketRelay {
    /**
     * Raw byte arrays of complete reply packets, in the order enqueueDnsResponse built them.
     */
    public final LinkedList pendingPackets;
    /**
     * Volatile, so a value set on one thread, such as when a read hits end of stream, is seen by
     * the loop running on another.
     */
    public volatile boolean stopped = false;
    public FileDescriptor inputFd = null;
    public FileDescriptor outputFd = null;
    public ParcelFileDescriptor tunInterface;
    public final MainVpnService service;

    public VpnPacketRelay(ParcelFileDescriptor vpnInterface, MainVpnService vpnService) {
        pendingPackets = new LinkedList();
        tunInterface = vpnInterface;
        service = vpnService;
    }


    /**
     * Builds the reply to a query packet by using the original packet as a template. Ports and
     * addresses are swapped, the DNS bytes replace the UDP payload, and lengths and checksums are
     * recomputed.
     */
    public final void enqueueDnsResponse(IpPacket ipPacket, byte[] dnsResponse) {
        try {
            // Debug log only; a reply that fails to parse here is still sent.
            AppLog.debug("DNS", "Response for: " + new DnsMessage(dnsResponse).getQuestion());
        } catch (IOException ignored) {
        }
        final UdpPacket udpResponsePacket = (UdpPacket) ipPacket.getPayload();
        // The UDP checksum covers a pseudo-header holding the IP addresses, so the UDP builder is
        // given the swapped addresses too.
        UdpPacket.Builder payloadBuilder = new UdpPacket.Builder(udpResponsePacket)
                .srcPort(udpResponsePacket.getHeader().getDstPort())
                .dstPort(udpResponsePacket.getHeader().getSrcPort())
                .srcAddr(ipPacket.getHeader().getDstAddr())
                .dstAddr(ipPacket.getHeader().getSrcAddr())
                .correctChecksumAtBuild(true)
                .correctLengthAtBuild(true)
                .payloadBuilder(
                        new UnknownPacket.Builder()
                                .rawData(dnsResponse)
                );
        IpPacket outPacket;
        // Any packet that is not IPv4 is cast to IPv6; the IPv6 header has no checksum, so that
        // branch only corrects the length.
        if (ipPacket instanceof IpV4Packet) {
            outPacket =  new IpV4Packet.Builder((IpV4Packet)ipPacket)
                    .srcAddr((Inet4Address)ipPacket.getHeader().getDstAddr())
                    .dstAddr((Inet4Address)ipPacket.getHeader().getSrcAddr())
                    .correctChecksumAtBuild(true)
                    .correctLengthAtBuild(true)
                    .payloadBuilder(payloadBuilder).build();
        } else {
            // For an IPv6 packet, swap the source and destination addresses.
            outPacket =  new IpV6Packet.Builder((IpV6Packet)ipPacket)
                    .srcAddr((Inet6Address)ipPacket.getHeader().getDstAddr())
                    .dstAddr((Inet6Address)ipPacket.getHeader().getSrcAddr())
                    .correctLengthAtBuild(true)
                    .payloadBuilder(payloadBuilder)
                    .build();
        }
        pendingPackets.add(outPacket.getRawData());
    }

    /**
     * Handles one tunnel read per call; packetBuffer is reused across calls by the caller.
     */
    public final void processOutgoingPacket(FileInputStream fis,  byte[] packetBuffer) throws VpnException {
        int bytesRead = 0;
        // Read the outgoing packet from the input stream.
        try {
            bytesRead = fis.read(packetBuffer);
        } catch (IOException e) {
            throw new VpnException("Cannot read from device", e);
        }
        if (bytesRead <= 0) {
            // If nothing was read there's nothing to do; -1 means the tunnel is closed, which
            // stops the relay.
            if (bytesRead < 0) stopped = true;
            return;
        }

        // Copying only the bytes read lets this packet outlive the next read into the shared
        // buffer.
        byte[] readPacket = Arrays.copyOfRange(packetBuffer, 0, bytesRead);

        DohRelay provider = (DohRelay)this;

        IpPacket parsedPacket;
        try {
            // Bytes that do not parse as an IP packet are dropped without a log.
            parsedPacket = (IpPacket) IpSelector.newPacket(readPacket, 0, readPacket.length);
        } catch (Exception e) {
            return;
        }

        // Only UDP packets are handled here
        if (!(parsedPacket.getPayload() instanceof UdpPacket)) {
            return;
        }

        InetAddress targetAddress = parsedPacket.getHeader().getDstAddr();
        if (targetAddress == null) {
            return;
        }

        String dohServer = null;
        try {
            // The destination address selects the DoH server; any exception from the lookup is
            // logged and the packet dropped.
            dohServer = provider.service.dnsServers.get(targetAddress.getHostAddress()).url;
        } catch (Exception e){
            AppLog.errorWithCause("HttpsProvider", "DNS server lookup failed for " + targetAddress.getHostAddress(), e);
            return;
        }

        UdpPacket outUdpPacket = (UdpPacket) parsedPacket.getPayload();
        if (outUdpPacket.getPayload() == null) {
            return;
        }
        byte[] requestData = outUdpPacket.getPayload().getRawData();

        DnsMessage query;
        try {
            query = new DnsMessage(requestData);
        } catch (IOException e) {
            return;
        }
        // A message that parses but carries no question is discarded, since there is nothing to
        // resolve.
        if (query.getQuestion() == null) {
            AppLog.debug("HttpsProvider", "Discarding DNS packet with no query " + query);
            return;
        }
        if (dohServer == null) {
            return;
        }

        IetfHttpsRelay ietfRelay = (IetfHttpsRelay) provider;
        // The pending query is registered before the HTTP call is made, so it is tracked before
        // its callback can run.
        PendingDohQuery df = new PendingDohQuery(ietfRelay, parsedPacket, query, dohServer);
        ietfRelay.pending.queries.add(df);

        int origId = query.id;
        // SERVFAIL answer used when the DoH request fails
        byte[] fallback;
        try {
            // Turns the query into a response (QR set) with SERVFAIL and the client's id; if that
            // build throws, the raw query bytes serve as the fallback.
            fallback = query.asBuilder()
                    .setQrFlag(true)
                    .setResponseCode(DnsMessage.RESPONSE_CODE.SERVER_FAIL)
                    .setId(origId)
                    .build().toArray();
        } catch (Exception e) {
            fallback = query.toArray();
        }

        // The query is sent with id 0; the original id is restored on the response
        byte[] modifiedRequestBody = query.asBuilder().setId(0).build().toArray();
        // URL-safe Base64 without padding or line breaks
        String encodedRequest = Base64.encodeToString(modifiedRequestBody, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        // df.host already carries any path, and the query travels in the dns parameter. A 29-byte
        // query encodes to 39 characters: nine 3-byte groups give 36, and the last 2 bytes give 3
        // with padding dropped.
        HttpUrl httpUrl = HttpUrl.parse("https://" + df.host)
                .newBuilder()
                .addQueryParameter("dns", encodedRequest)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();

        // The call is queued on the relay's client and this method returns at once; the callback
        // gets the fallback and the original id to finish the query.
        df.relay.httpClient.newCall(request).enqueue(new DohResponseCallback(df, fallback, origId));
    }

    /** Relays packets until stopped is set; DnsPacketRelay's loop. */
    public abstract void start();

    /**
     * Closes output, input, then the tunnel interface; an exception is swallowed and skips the
     * closes after it. Nulling tunInterface stops a second call from closing it again.
     */
    public final void closeDescriptors() {
        try {
            if (outputFd != null) Os.close(outputFd);
            if (inputFd != null) Os.close(inputFd);
            if (tunInterface != null) {
                tunInterface.close();
                tunInterface = null;
            }
        } catch (Exception ignored) {
        }
    }
}
