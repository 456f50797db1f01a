package com.quarinor.phicloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend and its upload host (the originals can't be had): one small
 * HTTPS server on a free loopback port, with its state in memory (see CloudState). It answers the
 * app's JSON API (ApiRoutes), the Qiniu upload protocol the served SDK speaks (QiniuUpload),
 * downloads with Range, the avatar/image/APK URLs it hands out, and the web pages the app opens.
 * Its certificate (stubs/server/server.p12) is the one the app pins as assets/quarinor_com.crt.
 *
 * <pre>
 *   StubServer server = new StubServer();
 *   String base = server.start();   // https://127.0.0.1:PORT/
 *   System.setProperty("phicloud.server", base);
 *   ...
 *   server.stop();
 * </pre>
 */
public final class StubServer {
    /** An account that exists from the start (the app can also register new ones). */
    public static final String DEMO_MOBILE = "13800138000";
    public static final String DEMO_PASSWORD = "123456";
    public static final String KEYSTORE_PASSWORD = "phicloud";

    private final int requestedPort;
    private HttpsServer server;
    private ExecutorService pool;
    private File dataDir;
    private String baseUrl;
    private CloudState state;
    private ApiRoutes api;
    private QiniuUpload upload;
    /** Bytes a second file downloads are sent at, as over a slow line; 0 sends at full speed. */
    private static volatile long downloadRate;

    public StubServer() {
        this(0);
    }

    /** @param port the loopback port to listen on, 0 for a free one */
    public StubServer(int port) {
        this.requestedPort = port;
    }

    /** Starts the server and returns its base URL, e.g. "https://127.0.0.1:43210/". */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        dataDir = Files.createTempDirectory("phicloud-server").toFile();
        state = new CloudState(dataDir, baseUrl);
        api = new ApiRoutes(state);
        upload = new QiniuUpload(state);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "phicloud-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        CloudState.log("listening on " + baseUrl + " (demo account " + DEMO_MOBILE + " / " + DEMO_PASSWORD + ")");
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        pool.shutdownNow();
        try (Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
            for (java.nio.file.Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(p);
            }
        } catch (IOException e) {
            CloudState.log("could not clean " + dataDir + ": " + e);
        }
        server = null;
        CloudState.log("stopped");
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The server's state, for tests to set up and check what the server holds. */
    public CloudState state() {
        return state;
    }

    /** The newest SMS code sent to a number (the SMS gateway is a stand-in that only logs). */
    public String smsCode(String mobile) {
        return state.smsCode(mobile);
    }

    /** Test-only: sends file downloads at most this many bytes a second (0: full speed again). */
    public void throttleDownloads(long bytesPerSecond) {
        downloadRate = bytesPerSecond;
    }

    /** Test-only: marks an order paid, as a payment provider's callback would. */
    public boolean markOrderPaid(String outTradeNo) {
        return state.markOrderPaid(outTradeNo);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String rel = path.startsWith("/") ? path.substring(1) : path;
            if (QiniuUpload.handles(ex.getRequestMethod(), path)) {
                upload.handle(ex, path);
            } else if (api.handles(rel)) {
                api.handle(ex, rel);
            } else if (rel.startsWith("dl/")) {
                download(ex, rel.substring(3));
            } else if (rel.startsWith("avatar/")) {
                avatar(ex, rel.substring(7));
            } else if (rel.startsWith("img/") && rel.endsWith(".png")) {
                byte[] png;
                synchronized (state) {
                    png = state.images.get(rel.substring(4, rel.length() - 4));
                }
                bytes(ex, png, "image/png");
            } else if (rel.startsWith("app/") && rel.endsWith(".apk")) {
                byte[] apk;
                synchronized (state) {
                    apk = state.apk;
                }
                bytes(ex, apk, "application/vnd.android.package-archive");
            } else if (Pages.has(rel)) {
                String html;
                synchronized (state) {
                    html = Pages.render(rel, state);
                }
                Http.sendHtml(ex, 200, html);
            } else {
                Http.sendText(ex, 404, "not found");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Http.sendText(ex, 500, "server error");
            } catch (IOException | RuntimeException ignored) {
                // the response may already have started
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        Http.parseQuery(ex.getRequestURI().getRawQuery(), q);
        return q;
    }

    /** A signed download URL; 401 once it has expired (the app then asks for a fresh one). */
    private void download(HttpExchange ex, String key) throws IOException {
        Map<String, String> q = query(ex);
        ObjectStore.Obj o;
        synchronized (state) {
            if (!state.store.validDownload(key, q.get("e"), q.get("t"))) {
                Http.sendText(ex, 401, "download link expired");
                return;
            }
            o = state.store.get(key);
        }
        if (o == null) {
            Http.sendText(ex, 404, "no such file");
            return;
        }
        file(ex, o.file, o.mime);
    }

    private void avatar(HttpExchange ex, String uid) throws IOException {
        ObjectStore.Obj o = null;
        byte[] fallback;
        synchronized (state) {
            try {
                CloudState.User u = state.users.get(Integer.parseInt(uid));
                o = u == null ? null : state.store.get(u.avatarKey);
            } catch (NumberFormatException ignored) {
                // unknown user: the default picture
            }
            fallback = state.images.get("avatar_default");
        }
        if (o != null) {
            file(ex, o.file, o.mime.startsWith("image/") ? o.mime : "image/jpeg");
        } else {
            bytes(ex, fallback, "image/png");
        }
    }

    private static void bytes(HttpExchange ex, byte[] body, String mime) throws IOException {
        if (body == null) {
            Http.sendText(ex, 404, "not found");
        } else {
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            Http.send(ex, 200, mime, body);
        }
    }

    /** Sends a file, honouring "Range: bytes=a-b", "bytes=a-" and "bytes=-n" with 206. */
    private static void file(HttpExchange ex, File f, String mime) throws IOException {
        long size = f.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", mime);
        if (range != null && range.trim().startsWith("bytes=") && size > 0) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(size - 1, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                if (start >= size || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            } catch (NumberFormatException e) {
                start = 0;
                end = size - 1;
            }
        }
        long length = end - start + 1;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || length <= 0 ? -1 : length);
        if (head || length <= 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
                long rate = downloadRate;
                if (rate > 0) {
                    out.flush();
                    try {
                        Thread.sleep(n * 1000L / rate);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- TLS

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore())) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            SSLContext ctx = SSLContext.getInstance("TLS");
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    /**
     * stubs/server/server.p12: relative to the working directory, else found by walking up from
     * where this class was loaded (target/test-classes).
     */
    static File keystore() throws IOException {
        File f = new File("stubs/server/server.p12");
        if (f.isFile()) {
            return f;
        }
        try {
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/server.p12");
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        } catch (Exception ignored) {
            // fall through to the error below
        }
        throw new IOException("stubs/server/server.p12 not found");
    }

    /**
     * Runs the server alone: java ... com.quarinor.phicloud.server.StubServer [port]
     * (port 0 or none: a free one). Stops on Ctrl-C.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("phicloud.server.port", 0);
        final StubServer s = new StubServer(port);
        String base = s.start();
        System.out.println("PhiCloud replacement server: " + base);
        System.out.println("Point the app at it with -Dphicloud.server=" + base);
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }
}
