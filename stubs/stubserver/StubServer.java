/*
 * Stand-in for the outside servers the app talks to, which cannot be had here: the DoH filter service
 * (doh.dnsfilter.example, doh.safefilter.example: RFC 8484 at /doh/family-filter/, /doh/adult-filter/,
 * /doh/custom-filter/<id>/), the DNS-over-TLS resolvers probed on port 853, the update server (filter.example) and
 * the activation / admin-key server (my.filterly.example), which refuses every code and key.
 * HTTPS on 127.0.0.1:443, DNS over TLS on 127.0.0.1:853, certificate and key in src/test/resources/stub-server.p12;
 * the names reach it through the hosts file src/test/resources/stub-hosts. Data: src/test/resources/stubserver/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.A;
import org.minidns.record.AAAA;
import org.minidns.record.Data;
import org.minidns.record.Record;

public final class StubServer {
    public static final File DIR = new File(System.getProperty("stubserver.dir", "src/test/resources/stubserver"));
    public static final String KEYSTORE = System.getProperty("stubserver.keystore",
            System.getProperty("javax.net.ssl.trustStore", "src/test/resources/stub-server.p12"));
    // The running instance's stopper lives in the system properties, so that start() and stop() reach the same
    // server from every class loader (Robolectric loads this class once per sandbox).
    private static final String KEY = "stubserver.stopper";

    private StubServer() {
    }

    /** Starts both servers unless they run already in this JVM. */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY) != null) return;
        SSLContext ssl = sslContext();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer https = null;
        ServerSocket dot;
        // The ports are the machine's: while another test JVM holds them, wait for it (up to two minutes).
        for (int attempt = 0; ; attempt++) {
            try {
                https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
                dot = ssl.getServerSocketFactory().createServerSocket(853, 50, local);
                break;
            } catch (BindException e) {
                // When port 443 was bound but 853 failed, 443 is released before the next try so
                // the retry can bind both again.
                if (https != null) https.stop(0);
                https = null;
                // 480 retries of 250 ms each make up the two minutes.
                if (attempt == 480) throw e;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(pool);
        https.start();
        ServerSocket dotServer = dot;
        HttpsServer httpsServer = https;
        pool.execute(() -> acceptDot(dotServer, pool));
        Runnable stopper = () -> {
            httpsServer.stop(0);
            try {
                dotServer.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
        };
        System.getProperties().put(KEY, stopper);
    }

    /** Stops both servers (DoH and DoT then fail with connection refused); start() brings them back. */
    public static synchronized void stop() {
        Runnable stopper = (Runnable) System.getProperties().remove(KEY);
        if (stopper != null) stopper.run();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server: HTTPS on 127.0.0.1:443, DNS over TLS on 127.0.0.1:853, data " + DIR);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException("Stub server keystore " + KEYSTORE, e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "application/json";
        byte[] out = null;
        String[] parts = path.split("/");
        // Content-Type and Accept are never checked, and answers carry no Cache-Control header.
        if (path.startsWith("/doh/") && parts.length > 2 && Arrays.asList("family-filter", "adult-filter", "custom-filter").contains(parts[2])) {
            String query = ex.getRequestURI().getRawQuery();
            String dns = query == null ? null : Arrays.stream(query.split("&")).filter(p -> p.startsWith("dns="))
                    .map(p -> p.substring(4)).findFirst().orElse(null);
            try {
                // A GET without a dns parameter passes null to the decoder, which throws, so the
                // client gets the 400 reply.
                byte[] msg = "POST".equals(ex.getRequestMethod()) ? body : Base64.getUrlDecoder().decode(dns);
                out = answer(msg, parts[2].replace("-filter", ""));
                type = "application/dns-message";
            } catch (Exception e) {
                reply(ex, 400, type, "{\"error\":\"bad DNS query\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (path.equals("/download/latest-versions.json")) {
            // The version offered: system property stubserver.version if set, else update/version.txt.
            String v = System.getProperty("stubserver.version", read("update/version.txt").trim());
            // The digest is printed as 32 lowercase hex digits, zero-padded, so a digest that
            // starts with a zero byte keeps its leading zeros.
            out = String.format("{\"android\":{\"version\":\"%s\",\"path\":\"https://filter.example/download/update.apk\",\"md5\":\"%s\"}}",
                    v, md5(new File(DIR, "update/update.apk"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/download/") && new File(DIR, "update/" + new File(path).getName()).isFile()) {
            out = Files.readAllBytes(new File(DIR, "update/" + new File(path).getName()).toPath());
            type = "application/vnd.android.package-archive";
        } else if (path.equals("/apis/devices/activate") || path.equals("/apis/devices/debug-verify")) {
            // Licence and sign-in checks: every code and key is refused.
            out = "{\"status\":\"error\"}".getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else reply(ex, 200, type, out);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void acceptDot(ServerSocket dot, ExecutorService pool) {
        while (!dot.isClosed()) {
            try {
                Socket s = dot.accept();
                pool.execute(() -> serveDot(s));
            } catch (Exception closed) {
                return;
            }
        }
    }

    /** DNS over TLS (2-byte length, then the message), answered as the family filter. */
    private static void serveDot(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                // Queries on one connection are served one after another until the peer closes, a
                // read fails, or 30 seconds pass with nothing read.
                byte[] query = new byte[in.readUnsignedShort()];
                in.readFully(query);
                byte[] answer = answer(query, "family");
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (Exception closedOrFailed) {
        }
    }

    /** Blocked: 0.0.0.0 for A, else NXDOMAIN; listed in hosts.txt: its records; anything else: NXDOMAIN. */
    private static byte[] answer(byte[] query, String filter) throws IOException {
        DnsMessage q = new DnsMessage(query);
        Question question = q.getQuestion();
        DnsMessage.Builder b = q.asBuilder().setQrFlag(true).setRecursionAvailable(true);
        if (question == null) return b.setResponseCode(DnsMessage.RESPONSE_CODE.FORMAT_ERR).build().toArray();
        String name = question.name.ace.toLowerCase(Locale.ROOT);
        boolean blocked = false;
        // The name and each parent are tried in turn, so for a.b.c the names a.b.c, b.c and then c
        // are checked, stopping once one is blocked.
        for (String n = name; !n.isEmpty() && !blocked; n = n.contains(".") ? n.substring(n.indexOf('.') + 1) : "") {
            for (String line : lines("blocklist.txt")) {
                List<String> f = Arrays.asList(line.split("\\s+"));
                // A blocklist line is a name followed by the filters it applies to; the name must
                // match exactly, and the filter must be one of the other fields.
                blocked |= f.get(0).equals(n) && f.contains(filter);
            }
        }
        if (blocked) {
            if (question.type != Record.TYPE.A) return b.setResponseCode(DnsMessage.RESPONSE_CODE.NX_DOMAIN).build().toArray();
            return b.addAnswer(new Record<Data>(question.name, Record.TYPE.A, Record.CLASS.IN, 60, new A("0.0.0.0"), false)).build().toArray();
        }
        boolean known = false;
        for (String line : lines("hosts.txt")) {
            String[] f = line.split("\\s+");
            if (!f[0].equals(name)) continue;
            known = true;
            boolean v6 = f[1].contains(":");
            // A listed address of the other family adds no record but still makes the name known,
            // so the reply is NOERROR with an empty answer.
            if (question.type == (v6 ? Record.TYPE.AAAA : Record.TYPE.A)) {
                Data data = v6 ? new AAAA(f[1]) : new A(f[1]);
                b.addAnswer(new Record<>(question.name, question.type, Record.CLASS.IN, 300, data, false));
            }
        }
        return b.setResponseCode(known ? DnsMessage.RESPONSE_CODE.NO_ERROR : DnsMessage.RESPONSE_CODE.NX_DOMAIN).build().toArray();
    }

    private static List<String> lines(String file) throws IOException {
        return Arrays.stream(read(file).split("\n")).map(String::trim)
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(java.util.stream.Collectors.toList());
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(DIR, file).toPath()), StandardCharsets.UTF_8);
    }

    private static String md5(File file) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
