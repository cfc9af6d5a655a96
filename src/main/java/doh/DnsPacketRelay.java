/*
 * Relays DNS over a VPN tunnel with two threads that share the tunnel descriptor and the stopped
 * flag. A reader thread passes each outgoing packet to processOutgoingPacket. The thread that
 * called start gathers queued DoH queries, turns each finished one into a response packet, and
 * writes every pending packet back to the tunnel. Unfinished queries stay in a local list from
 * pass to pass, so a slow query never holds up later ones. Whichever thread sets stopped ends both
 * loops.
 */
package doh;

import android.os.ParcelFileDescriptor;

import com.fennetix.androidapp.vpn.MainVpnService;
import com.fennetix.androidapp.vpn.VpnException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dns.doh.IetfHttpsRelay;
import app.dns.doh.PendingDohQuery;
import core.AppLog;

/**
 * The relay MainVpnService runs on its tunnel. start() reads the tunnel on a thread of its own
 * (run) and, on the calling thread, writes each answer back as soon as its DoH request is done.
 * Both stop once stopped is set: by the service, by an interrupt of the calling thread, or when the
 * tunnel is closed.
 */
public final class DnsPacketRelay extends IetfHttpsRelay implements Runnable {
    public DnsPacketRelay(ParcelFileDescriptor vpnInterface, MainVpnService vpnService) {
        super(vpnInterface, vpnService);
    }

    @Override
    public void start() {
        // Reads and writes go through the same tunnel descriptor, one stream on each thread.
        inputFd = outputFd = tunInterface.getFileDescriptor();
        // The reader thread is started before the write loop, and the field assignment above
        // happens before Thread.start, so run sees inputFd already set.
        new Thread(this, "DnsPacketReader").start();
        FileOutputStream out = new FileOutputStream(outputFd);
        List<PendingDohQuery> inFlight = new ArrayList<>();
        try {
            while (!stopped) {
                // With nothing in flight, wait for the next query (checking stopped each second)
                // rather than waking every 10 ms.
                PendingDohQuery next = inFlight.isEmpty() ? pending.queries.poll(1, TimeUnit.SECONDS) : null;
                if (next != null) {
                    inFlight.add(next);
                }
                // Queries that arrived during the last pass are moved into inFlight without
                // waiting.
                pending.queries.drainTo(inFlight);
                // Every finished query becomes a response and is removed, so it is answered
                // exactly once; unfinished ones wait for a later pass.
                for (Iterator<PendingDohQuery> it = inFlight.iterator(); it.hasNext(); ) {
                    PendingDohQuery query = it.next();
                    if (query.done) {
                        enqueueDnsResponse(query.packet, query.result);
                        it.remove();
                    }
                }
                // Queued packets are written in order, and each is removed from the deque before
                // the next is taken.
                while (!pendingPackets.isEmpty()) {
                    out.write((byte[]) pendingPackets.removeFirst());
                }
                // The 10 ms pause bounds how often the loop checks in-flight queries while some
                // are still pending.
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            AppLog.info("DNS", "Relay stopped: " + e);
        }
        // Setting stopped here also ends the reader thread's loop after its current packet.
        stopped = true;
    }

    /** Passes each packet read from the tunnel to processOutgoingPacket until the relay stops. */
    @Override
    public void run() {
        FileInputStream in = new FileInputStream(inputFd);
        // A single 32767-byte buffer is reused for every read.
        byte[] packet = new byte[32767];
        try {
            while (!stopped) {
                processOutgoingPacket(in, packet);
            }
        } catch (VpnException e) {
            AppLog.warn("DNS", "Relay stopped: " + e.getMessage());
        }
        // Ending here also stops the writer loop in start on its next check.
        stopped = true;
    }
}
