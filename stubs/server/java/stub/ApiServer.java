/*
 * Stand-in for the app's web API, written for this project: the server core. One loopback port
 * that the app's JVM uses as its http and https proxy: absolute-form http requests, and CONNECT
 * answered 200 and then TLS spoken on the same socket. Routes live in ApiHandler, data in ApiState.
 * Run alone: java stub.ApiServer <port> <keystore.p12>
 */
package stub;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer implements Closeable {

    /** One parsed request; host is the target host (absolute URI, CONNECT line or Host header). */
    public static final class Req {
        public String method, scheme, host, path, query;
        public final Map<String, String> headers = new LinkedHashMap<>();   // lower-case names
        public byte[] body = new byte[0];

        public String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }

        /** Query string parameters, plus the form-encoded body for other methods than GET. */
        public Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>();
            String body = "GET".equals(method) || (header("content-type") + "").startsWith("multipart/") ? ""
                    : new String(this.body, StandardCharsets.UTF_8);
            for (String kv : ((query == null ? "" : query) + "&" + body).split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            return m;
        }

        public static final class Part {
            public String name, filename;
            public byte[] data;
        }

        /** A multipart/form-data body as parts keyed by field name. */
        public Map<String, Part> multipart() {
            String ct = header("content-type");
            int bi = ct == null ? -1 : ct.indexOf("boundary=");
            if (bi < 0) throw new IllegalArgumentException("not multipart: " + ct);
            byte[] delim = ("--" + ct.substring(bi + 9).split(";")[0].trim().replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new LinkedHashMap<>();
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(hdr);
                if (m.find()) part.name = m.group(1);
                m = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr);
                if (m.find()) part.filename = m.group(1);
                part.data = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
                parts.put(part.name, part);
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        @Override public String toString() { return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query); }
    }

    public static final class Resp {
        public final int status; public final String type; public final byte[] body;
        public Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    public interface Handler { Resp handle(Req r) throws Exception; }

    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final ApiState state;
    private final Handler handler;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    private ApiServer(int port, SSLContext ssl) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.tls = ssl == null ? null : ssl.getSocketFactory();
        this.state = new ApiState().reset();
        this.handler = new ApiHandler(state);
        Thread t = new Thread(this::acceptLoop, "api-stub-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0: any free port); keystore: PKCS12, password "changeit". */
    public static ApiServer start(int port, String keystorePath) {
        try {
            return new ApiServer(port, keystorePath == null ? null : sslContext(keystorePath, "changeit".toCharArray()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the API stand-in", e);
        }
    }

    public int port() { return server.getLocalPort(); }

    public ApiState state() { return state; }

    public String encrypt(String plain) { return state.encrypt(plain); }

    public String decrypt(String text) { return state.decrypt(text); }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("API stand-in listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(String p12Path, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12Path)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "api-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket sock) {
        Socket s = sock;
        try {
            In in = new In(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String scheme = "http", tunnelHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                if (rl.length != 3) { write(out, new Resp(400, "text/plain", "bad request line".getBytes()), true); return; }
                Map<String, String> h = readHeaders(in);

                if ("CONNECT".equals(rl[0])) {
                    // Only one CONNECT is taken per connection, and none when no keystore was
                    // given. Either case is answered 405 and the connection is closed. A real
                    // proxy would open a tunnel instead.
                    if (tls == null || tunnelHost != null) { write(out, new Resp(405, "text/plain", new byte[0]), true); return; }
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // the client sends nothing before our 200: our own buffer must be empty here
                    if (in.buffered() > 0) throw new IOException("client sent data before the CONNECT reply");
                    // A real HTTP proxy answers CONNECT by relaying the tunnel's bytes to the
                    // named host. This stub ends TLS itself with the keystore's certificate and
                    // serves the decrypted requests from ApiHandler; the CONNECT target only
                    // supplies the host name recorded on those requests.
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    s = ssl;
                    in = new In(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    scheme = "https";
                    tunnelHost = rl[1].replaceFirst(":\\d+$", "");
                    continue;
                }

                Req r = new Req();
                r.method = rl[0];
                r.headers.putAll(h);
                String t = rl[1];
                // A real forward proxy would fetch an absolute-form request from the host it
                // names. Here that host is only recorded on the request, and every request,
                // whatever its host, goes to the same handler.
                if (t.startsWith("http://") || t.startsWith("https://")) {
                    int p = t.indexOf("://");
                    r.scheme = t.substring(0, p);
                    int slash = t.indexOf('/', p + 3);
                    r.host = (slash < 0 ? t.substring(p + 3) : t.substring(p + 3, slash)).replaceFirst(":\\d+$", "");
                    t = slash < 0 ? "/" : t.substring(slash);
                } else {
                    r.scheme = scheme;
                    r.host = (tunnelHost != null ? tunnelHost : h.getOrDefault("host", "")).replaceFirst(":\\d+$", "");
                }
                int q = t.indexOf('?');
                r.path = q < 0 ? t : t.substring(0, q);
                r.query = q < 0 ? null : t.substring(q + 1);

                if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                r.body = readBody(in, h);

                Resp resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                boolean close = "close".equalsIgnoreCase(h.get("connection"))
                        || "close".equalsIgnoreCase(h.get("proxy-connection")) || "HTTP/1.0".equals(rl[2]);
                write(out, resp, close);
                if (close) return;
            }
        } catch (IOException e) {
            // peer closed or server shut down: drop the connection
        } finally {
            open.remove(sock);
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** BufferedInputStream that tells how many bytes it holds but has not handed out. */
    private static final class In extends BufferedInputStream {
        In(InputStream in) { super(in); }
        int buffered() { return count - pos; }
    }

    private static void write(OutputStream out, Resp r, boolean close) throws IOException {
        // Every status under 300 is sent with reason phrase OK. Every status from 300 up is sent
        // with Error, except 404, which gets Not Found. HTTP defines its own phrase for each
        // status, but clients that read only the numeric code behave the same.
        String head = "HTTP/1.1 " + r.status + " " + (r.status < 300 ? "OK" : r.status == 404 ? "Not Found" : "Error") + "\r\n"
                + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\n"
                + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(head.getBytes(StandardCharsets.ISO_8859_1));
        b.write(r.body);
        out.write(b.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int n = sb.length();
                if (n > 0 && sb.charAt(n - 1) == '\r') sb.setLength(n - 1);
                return sb.toString();
            }
            sb.append((char) c);
            if (sb.length() > 65536) throw new IOException("line too long");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int i = line.indexOf(':');
            if (i > 0) h.merge(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim(), (a, b) -> a + ", " + b);
        }
        return h;
    }

    /** Content-Length or chunked bodies. */
    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        String te = h.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String sz = readLine(in);
                if (sz == null) throw new IOException("eof in chunked body");
                int semi = sz.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? sz : sz.substring(0, semi)).trim(), 16);
                if (n == 0) { readHeaders(in); return b.toByteArray(); }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String cl = h.get("content-length");
        if (cl == null) return new byte[0];
        int n = Integer.parseInt(cl.trim());
        byte[] b = in.readNBytes(n);
        if (b.length != n) throw new IOException("short body");
        return b;
    }

    /** Stops accepting and drops every open connection. */
    @Override public void close() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) { try { s.close(); } catch (IOException ignored) { } }
    }
}
