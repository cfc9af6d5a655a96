/*
 * Tests the VPN service with a packet socket pair in place of a tun device. The shadowed establish
 * gives the service one end and queues the other end, along with the routes and the calling
 * thread, in static fields that the tests poll. Helpers write hand-built IPv4/UDP DNS queries into
 * the test's end, parse the replies, read the status broadcasts and fetch the network callback.
 * stopAll destroys every service, closes every test end and resets the shared static state after
 * each test.
 */
package com.fennetix.androidapp.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.IpPrefix;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.fennetix.androidapp.Activities.FreeFiltersActivity;
import com.sun.jna.Library;
import com.sun.jna.Native;

import dns.DnsFallbackManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.Record;
import org.pcap4j.packet.IpSelector;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.UdpPacket;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainVpnServiceTest.ShadowBuilder.class)
public class MainVpnServiceTest {
    static final byte[] CLIENT = {10, 0, 0, 1}, PRIMARY_ALIAS = {10, 0, 0, 2}, SECONDARY_ALIAS = {10, 0, 0, 3};
    /**
     * These are blocking queues so that a test can wait, with a timeout, for establish to run on
     * the service's thread. poll gives null if establish never runs.
     */
    static final LinkedBlockingQueue<FileDescriptor> tunnels = new LinkedBlockingQueue<>();
    static final LinkedBlockingQueue<Thread> relayThreads = new LinkedBlockingQueue<>();
    /**
     * Holds every test end, kept beside tunnels because tests take ends off that queue. It is
     * copy-on-write because establish adds to it from another thread.
     */
    static final List<FileDescriptor> opened = new CopyOnWriteArrayList<>();
    static final List<ServiceController<MainVpnService>> services = new ArrayList<>();
    /**
     * Written on the service's thread and read by the test, hence volatile.
     */
    static volatile List<RouteInfo> routes;

    static {
        System.setProperty("fennetix.probeDohIp", "127.0.0.1");
    }

    public interface Libc extends Library {
        int socketpair(int domain, int type, int protocol, int[] sv);
    }

    /**
     * The platform parts a JVM lacks: no package service, no InetAddress.parseNumericAddress, no tun device.
     * establish() gives the service one end of a packet socket pair as its tunnel; the test reads and writes the other.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected void verifyApp(String packageName) {
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
            // getByName parses numeric literals without a lookup, and the call then lands on the
            // real InetAddress overload.
            return builder.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
            return builder.addRoute(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            routes = builder.routes();
            int[] sv = new int[2];
            Native.load("c", Libc.class).socketpair(1, 5, 0, sv); // AF_UNIX, SOCK_SEQPACKET
            FileDescriptor client = fd(sv[1]);
            opened.add(client);
            tunnels.add(client);
            // The thread that calls establish is taken as the relay thread. Tests join it to see
            // that it ends once its tunnel closes.
            relayThreads.add(Thread.currentThread());
            return new ParcelFileDescriptor(new ParcelFileDescriptor(fd(sv[0]))); // the shadow reads a wrapped one's
        }
    }

    /**
     * FileDescriptor has no public constructor that takes a number, so the private fd field is
     * written through reflection.
     */
    static FileDescriptor fd(int n) throws Exception {
        FileDescriptor fd = new FileDescriptor();
        Field field = FileDescriptor.class.getDeclaredField("fd");
        field.setAccessible(true);
        field.setInt(fd, n);
        return fd;
    }

    @After
    public void stopAll() throws Exception {
        for (ServiceController<MainVpnService> service : services) service.destroy();
        for (FileDescriptor fd : opened) new FileOutputStream(fd).close(); // the relays read -1 and stop
        services.clear();
        opened.clear();
        tunnels.clear();
        relayThreads.clear();
        // These fields are static and outlive a test, so a block or flag set by one test would
        // change the next.
        DnsFallbackManager.fallbackBlockedUntil = 0;
        DnsFallbackManager.dohWorking = DnsFallbackManager.dnsRecovered = false;
    }

    static MainVpnService startVpn() {
        // Passes flags 0 and start id 1. The controller is kept so that stopAll destroys it.
        services.add(Robolectric.buildService(MainVpnService.class).create().startCommand(0, 1));
        return services.get(services.size() - 1).get();
    }

    static void send(FileDescriptor tun, int id, String name, byte[] alias) throws Exception {
        byte[] dns = DnsMessage.builder().setId(id).setRecursionDesired(true)
                .setQuestion(new Question(name, Record.TYPE.A)).build().toArray();
        // Writes a hand-built 28-byte header, 20 bytes for IPv4 and 8 for UDP: version 4 with a
        // 5-word header, no fragmenting, TTL 64, protocol 17 (UDP), and both checksums left at 0.
        // For a 30-byte query, the IP total length is 58 and the UDP length is 38.
        new FileOutputStream(tun).write(ByteBuffer.allocate(28 + dns.length)
                .put(new byte[]{0x45, 0}).putShort((short) (28 + dns.length)).putInt(0).put(new byte[]{64, 17, 0, 0})
                .put(CLIENT).put(alias).putShort((short) 40000).putShort((short) 53)
                .putShort((short) (8 + dns.length)).putShort((short) 0).put(dns).array());
    }

    static DnsMessage ask(FileDescriptor tun, int id, String name) throws Exception {
        return ask(tun, id, name, PRIMARY_ALIAS);
    }

    /** Sends a query from 10.0.0.1:40000 to a server alias and checks that the reply comes back from the alias. */
    static DnsMessage ask(FileDescriptor tun, int id, String name, byte[] alias) throws Exception {
        send(tun, id, name, alias);
        byte[] buf = new byte[1500];
        // Reads on another thread so that a missing reply fails the test after 20 seconds instead
        // of blocking it. The socket pair keeps packet boundaries, so one read returns one packet.
        FutureTask<Integer> read = new FutureTask<>(() -> new FileInputStream(tun).read(buf));
        new Thread(read).start();
        int n = read.get(20, TimeUnit.SECONDS);
        IpV4Packet ip = (IpV4Packet) IpSelector.newPacket(buf, 0, n);
        UdpPacket udp = (UdpPacket) ip.getPayload();
        assertArrayEquals(alias, ip.getHeader().getSrcAddr().getAddress());
        assertArrayEquals(CLIENT, ip.getHeader().getDstAddr().getAddress());
        assertEquals(53, udp.getHeader().getSrcPort().valueAsInt());
        assertEquals(40000, udp.getHeader().getDstPort().valueAsInt());
        DnsMessage answer = new DnsMessage(udp.getPayload().getRawData());
        assertEquals(id, answer.id);
        return answer;
    }

    static String address(DnsMessage answer) {
        return answer.answerSection.get(0).payloadData.toString();
    }

    static List<String> statuses() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps the broadcasts in order and formats each as status/transport. A missing extra
            // would print as null, so off/ means the transport was an empty string.
            if (MainVpnService.ACTION_VPN_STATUS.equals(i.getAction())) {
                out.add(i.getStringExtra(MainVpnService.EXTRA_STATUS) + "/" + i.getStringExtra(MainVpnService.EXTRA_TRANSPORT));
            }
        }
        return out;
    }

    static NetworkChangeCallback callback(Network network, NetworkCapabilities caps) {
        // Records the capabilities first, then returns the first registered callback cast to
        // NetworkChangeCallback. If no callback is registered, next throws.
        shadowOf(MainVpnService.mgr).setNetworkCapabilities(network, caps);
        return (NetworkChangeCallback) shadowOf(MainVpnService.mgr).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void queriesToThePrimaryAliasAreAnsweredThroughDohUntilTheTunnelCloses() throws Exception {
        StubServer.start();
        startVpn();
        FileDescriptor tun = tunnels.poll(10, TimeUnit.SECONDS);
        assertEquals("198.51.100.20", address(ask(tun, 0x1234, "news.example")));
        assertEquals("0.0.0.0", address(ask(tun, 7, "casino.example")));
        // Closing the test's end gives the relay end of file, and its thread must then end within
        // five seconds.
        new FileOutputStream(tun).close();
        Thread relay = relayThreads.take();
        relay.join(5000);
        assertFalse(relay.isAlive());
    }

    @Test
    public void bothTunnelServersUseTheChosenAdultFilter() throws Exception {
        StubServer.start();
        // The choice is made before startVpn, so it is in place when the service builds both
        // servers.
        Robolectric.buildActivity(FreeFiltersActivity.class).setup().get().findViewById(2131296359).performClick();
        startVpn();
        FileDescriptor tun = tunnels.poll(10, TimeUnit.SECONDS);
        assertEquals("198.51.100.30", address(ask(tun, 3, "casino.example")));
        assertEquals("198.51.100.30", address(ask(tun, 4, "casino.example", SECONDARY_ALIAS)));
    }

    @Test
    public void anIpv6ServerIsRoutedToItsTunnelAlias() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putString("primary_server", "2001:db8:5::53").commit();
        startVpn();
        // Used only as a wait: routes is set in establish before the test end is queued.
        tunnels.poll(10, TimeUnit.SECONDS);
        IpPrefix alias = new IpPrefix(InetAddress.getByName("2001:db8::2"), 128);
        assertTrue(routes.stream().anyMatch(r -> r.getDestination().equals(alias)));
    }

    @Test
    public void stopWhileTheTunnelIsBeingBuiltOpensNoTunnel() throws Exception {
        ServiceController<MainVpnService> service = Robolectric.buildService(MainVpnService.class);
        synchronized (service.get()) { // holds the build at its last step until the stop is done
            service.create().startCommand(0, 1).destroy();
        }
        // Two seconds with nothing queued shows that establish never ran after the destroy.
        assertNull(tunnels.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void unreachableDohGivesServfailAndFiveFailuresStopTheVpn() throws Exception {
        StubServer.stop();
        MainVpnService service = startVpn();
        FileDescriptor tun = tunnels.poll(10, TimeUnit.SECONDS);
        for (int id = 1; id < 5; id++) {
            assertEquals(DnsMessage.RESPONSE_CODE.SERVER_FAIL, ask(tun, id, "news.example").responseCode);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The fifth query is sent without waiting for a reply. The loop below polls up to 500
        // times at 20 ms, about 10 seconds, for the service to stop itself.
        send(tun, 5, "news.example", PRIMARY_ALIAS);
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The failure block must reach more than 290 seconds past now.
        assertTrue(DnsFallbackManager.fallbackBlockedUntil > System.currentTimeMillis() + 290_000);
        // Expects an active broadcast at the start and an off broadcast at the stop, the off one
        // with an empty transport.
        assertEquals(Arrays.asList("active/Unknown", "off/"), statuses());
    }

    @Test
    public void networkChangeReleasesAndRebuildsTheTunnel() throws Exception {
        StubServer.start();
        startVpn();
        FileDescriptor first = tunnels.poll(10, TimeUnit.SECONDS);
        ask(first, 1, "shop.example");
        Thread firstRelay = relayThreads.take();
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Simulates a WiFi network becoming available. This must report reconnecting over WiFi and
        // release the current tunnel.
        callback(wifi, caps).onAvailable(wifi);
        assertEquals(Arrays.asList("active/Unknown", "reconnecting/WiFi"), statuses());
        firstRelay.join(5000);
        assertFalse(firstRelay.isAlive());
        // No new tunnel exists yet, because the rebuild needs the main looper, which Robolectric
        // runs only when the test idles it, here for 2 seconds of virtual time.
        assertTrue(tunnels.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FileDescriptor second = tunnels.poll(10, TimeUnit.SECONDS);
        assertEquals("198.51.100.21", address(ask(second, 2, "shop.example")));
        assertEquals(Arrays.asList("active/Unknown", "reconnecting/WiFi", "active/WiFi"), statuses());
    }

    @Test
    public void captivePortalProbeReportsDohReachableUntilTheNetworkValidates() throws Exception {
        StubServer.start();
        // Created without startCommand, so no tunnel is built. The service only needs to have
        // registered its network callback.
        services.add(Robolectric.buildService(MainVpnService.class).create());
        Network network = ShadowNetwork.newInstance(8);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        callback(network, caps).onCapabilitiesChanged(network, caps);
        for (int i = 0; i < 500 && MainVpnService.captivePortalProbeInProgress; i++) Thread.sleep(20);
        // With the stub server up, the probe reports DoH as working while the portal is still
        // flagged.
        assertTrue(DnsFallbackManager.captivePortalDetected && DnsFallbackManager.dohWorking);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        callback(network, validated).onCapabilitiesChanged(network, validated);
        assertFalse(DnsFallbackManager.captivePortalDetected);
        assertEquals(Arrays.asList("captive_portal_informed/Unknown", "active/Unknown"), statuses());
    }
}
