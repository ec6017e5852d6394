/*
 * Stand-in for the e-book store's web API (the host behind SLIM.getStoreUrl and, through
 * SLIM.viaSetting, the placeholder hosts of the help page, publisher pages, ads, inquiry form and
 * font downloads), plus the few Twitter REST calls the app makes through twitter4j.
 * One loopback HTTP server on the JDK's com.sun.net.httpserver. Every reply is built from the
 * data folder stubs/server/data and from the request: sign-in, accounts and devices are kept in
 * memory, nothing is ever paid, and licences are always refused: the check order of a free,
 * granted or sample title passes with the title's order, but never with a licence or key.
 * Start: StoreServer.startOnce() (tests, the start command) or main() (alone).
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StoreServer {
    private static String base;
    private static volatile boolean maintenance;
    private static volatile boolean unreachable;
    static Path data;
    static final SecureRandom RANDOM = new SecureRandom();
    /** The app's date form (com.talbeza.android.util.DateUtils). */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private StoreServer() {
    }

    /**
     * Starts the server once per JVM on a free loopback port, points the app (system property
     * store.url) and twitter4j (its twitter4j.* properties) at it, and returns the base URL.
     */
    public static synchronized String startOnce() {
        if (base != null) return base;
        data = Paths.get(System.getProperty("store.data", "stubs/server/data")).toAbsolutePath().normalize();
        if (!Files.isDirectory(data)) throw new IllegalStateException("store data folder not found: " + data);
        final HttpServer[] server = new HttpServer[1];
        // Started from a daemon thread, so the server's own threads do not keep the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server[0].createContext("/", StoreServer::dispatch);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "store-server");
                    t.setDaemon(true);
                    return t;
                }));
                server[0].start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (server[0] == null) throw new IllegalStateException("store server did not start");
        base = "http://127.0.0.1:" + server[0].getAddress().getPort() + "/";
        System.setProperty("store.url", base);
        System.setProperty("twitter4j.restBaseURL", base + "1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authorize");
        // twitter4j 2.1.12 turns an "http://" access-token URL into "https://" for xAuth; this
        // loopback server has no TLS, and the upper-case scheme (the same URL) keeps it on HTTP.
        System.setProperty("twitter4j.oauth.accessTokenURL", "HTTP" + base.substring(4) + "oauth/access_token");
        return base;
    }

    /** The stand-in's outbox: the last mail "sent" to this address (new passwords, address-change links), or null. */
    public static String mailTo(String email) {
        return Accounts.outbox.get(email);
    }

    /** The GCM token last registered for this user (device) id, or null. */
    public static String gcmToken(String userId) {
        return Accounts.gcmToken(userId);
    }

    /** The last status this Twitter screen name posted, or null. */
    public static String lastTweet(String screenName) {
        return Twitter.lastTweet(screenName);
    }

    /** A test's own call: while on, every request but the pages under app/ answers 503 "Offline for Maintenance". */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** A test's own call: while on, every request is closed unanswered, as by a store out of reach. */
    public static void setUnreachable(boolean on) {
        unreachable = on;
    }

    /** A test's own call: from then user_contents/list and the check order give cid as owned by owner (an account e-mail or device id). */
    public static void grant(String owner, String cid) {
        Contents.grant(owner, cid);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("store server: " + startOnce());
        Thread.currentThread().join();
    }

    static String base() {
        return base;
    }

    private static void dispatch(HttpExchange ex) {
        if (unreachable) {
            // A store truly out of reach would fail at the connection itself, but here the
            // connection is accepted and then closed with no status line, so the app sees a
            // dropped reply instead of a connect failure or timeout.
            ex.close();
            return;
        }
        try {
            Call c = new Call(ex);
            if (maintenance && !c.path.startsWith("app/")) {
                // The app shows the page named by the body's iframe (common/MGDialogManager).
                c.reply(503, null, "text/html; charset=utf-8", bytes("<html><body><p>Offline for Maintenance</p><iframe src=\""
                        + base + "app/maintenance.html\"></iframe></body></html>"));
            } else if (!(Accounts.handle(c) || Contents.handle(c) || Sync.handle(c) || Pages.handle(c)
                    || Ads.handle(c) || Twitter.handle(c))) {
                c.reply(404, null, "text/plain", bytes("not found: " + c.path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer is already under way
            }
        } finally {
            ex.close();
        }
    }

    /** One request: its path (without the leading '/'), query and form parameters, session. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        /** The caller's valid session id, echoed back as a cookie; null without one. */
        String sid;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(1);
            form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String part : cookies.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("_session_id") && Accounts.session(kv[1]) != null) sid = kv[1];
                }
            }
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        /** A parameter, null when absent or empty. */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** An API answer: 200 with the app's result code in x-mgv-response. */
        void api(String code, String body, String... headers) throws IOException {
            reply(200, code, "application/json; charset=utf-8", body == null ? new byte[0] : bytes(body), headers);
        }

        void reply(int status, String code, String type, byte[] body, String... headers) throws IOException {
            if (status >= 400 || Boolean.getBoolean("start.log")) {
                System.out.println("[store server] " + method + " " + ex.getRequestURI() + " -> " + status + (code != null ? " " + code : ""));
            }
            if (code != null) ex.getResponseHeaders().add("x-mgv-response", code);
            if (sid != null) ex.getResponseHeaders().add("Set-Cookie", "_session_id=" + sid + "; path=/");
            for (int i = 0; i + 1 < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
            if (body == null || status == 304) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }

        /** Serves a data file, with Last-Modified and a 304 for a fresh If-Modified-Since. */
        boolean file(Path file, String type) throws IOException {
            if (!file.normalize().startsWith(data) || !Files.isRegularFile(file)) return false;
            long modified = Files.getLastModifiedTime(file).toMillis() / 1000 * 1000;
            if (modified <= httpTime(header("If-Modified-Since"))) {
                reply(304, null, type, null, "Last-Modified", httpTime(modified));
            } else {
                reply(200, null, type, Files.readAllBytes(file), "Last-Modified", httpTime(modified));
            }
            return true;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Comma-separated values without empty ones ("a,b," gives a, b); null for none. */
    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String v : s.split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
        }
        return out.isEmpty() ? null : out;
    }

    /** Reads a data file of "key: value" lines; a blank line ends them and the rest is "body". */
    static Map<String, String> record(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        int i = 0;
        for (; i < lines.size() && !lines.get(i).isBlank(); i++) {
            String[] kv = lines.get(i).split(":", 2);
            map.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        }
        map.put("body", String.join("\n", lines.subList(Math.min(i + 1, lines.size()), lines.size())).trim());
        return map;
    }

    static synchronized String stamp(long millis) {
        return STAMP.format(new Date(millis));
    }

    /** Parses the app's date form; 0 for null or bad text. */
    static synchronized long stamp(String text) {
        try {
            return text == null ? 0 : STAMP.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static String httpTime(long millis) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    /** Parses an HTTP date; -1 for null or bad text. */
    static long httpTime(String text) {
        try {
            return text == null ? -1 : ZonedDateTime.parse(text, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes(text))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
