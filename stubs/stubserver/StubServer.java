package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers (shop, rental, wallet, forum), which can't be had.
 * One small server on the JDK's com.sun.net.httpserver: HTTP on 80 and 8080, HTTPS on 443 and 8443
 * with the certificate in stubs/server/stub-server.p12. Requests are routed by path whatever the host;
 * parameters come from the query string and from a form (or multipart) body alike. State is kept in
 * memory for the run, seeded from stubs/server/data.json. SMS codes are printed on the log.
 * Start it in-process with {@link #start()} / {@link #stop()}, or on its own with {@link #main}.
 * The folder holding data.json and the key store is the system property stub.dir (default stubs/server).
 */
public class StubServer {

    static final String KEYSTORE_PASSWORD = "stubpass";
    static JSONObject db;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Map<String, Integer> counters = new HashMap<>();
    /** Uploaded files by path, served back. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    /** Issued mall tokens → customer id. */
    static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        log("running; stop with Ctrl-C");
    }

    /**
     * Starts the four listeners once per JVM (a second call, also from another class loader such as a
     * Robolectric sandbox, finds them running and returns).
     */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty() || System.getProperty("stub.server.running") != null) {
            return;
        }
        File dir = new File(System.getProperty("stub.dir", "stubs/server"));
        // State lives only in this in-memory copy of data.json, so a restart loses registrations,
        // addresses, uploads and feedback, which the real servers keep.
        db = new JSONObject(new String(read(new FileInputStream(new File(dir, "data.json"))), "UTF-8"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(dir, "stub-server.p12"));
        ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        };
        // the address the hosts file names (a run may take another loopback address with -Dstub.address)
        InetAddress address = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        for (int port : new int[]{80, 8080, 443, 8443}) {
            HttpServer s;
            if (port == 443 || port == 8443) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s = https;
            } else {
                s = HttpServer.create(new InetSocketAddress(address, port), 50);
            }
            s.createContext("/", handler);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            servers.add(s);
        }
        System.setProperty("stub.server.running", "true");
        log("listening on 80, 8080 (http) and 443, 8443 (https)");
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        if (!servers.isEmpty()) {
            System.clearProperty("stub.server.running");
        }
        servers.clear();
    }

    /** The SMS code last "sent" to the phone for the type (as printed on the log), or null. */
    public static String smsCode(String phone, String type) {
        return UserRoutes.code(phone, type);
    }

    /** The code of the picture captcha last served (as printed on the log). */
    public static String captchaCode() {
        return UserRoutes.captcha;
    }

    /** Lets the customer's tokens expire, as the server does after a while; returns how many there were. */
    public static synchronized int expireTokens(String custid) {
        int before = tokens.size();
        tokens.values().removeAll(java.util.Collections.singleton(custid));
        return before - tokens.size();
    }

    /** The feedback kept (customer, text and order number of each), as the shop's staff read it. */
    public static synchronized String feedback() throws Exception {
        return list("opinions").toString();
    }

    /** One request: the path, the host and every parameter (query and body). */
    static class Req {
        String path;
        String host;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static void serve(HttpExchange ex) {
        try {
            Req q = new Req();
            q.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            q.host = ex.getRequestHeaders().getFirst("Host");
            parse(q, ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(q, body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0 && (type == null || !type.contains("json"))) {
                parse(q, new String(body, "ISO-8859-1"));
            }
            String path = URLDecoder.decode(q.path, "UTF-8");
            log(ex.getRequestMethod() + " " + q.host + path + " " + q.params.keySet());
            String lower = path.toLowerCase();
            if (uploads.containsKey(path)) {
                send(ex, 200, "image/jpeg", uploads.get(path));
                return;
            }
            if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp)$") || lower.endsWith("createcaguecode")) {
                if (lower.endsWith("createcaguecode")) {
                    UserRoutes.newCaptcha();
                }
                byte[] qr;
                synchronized (StubServer.class) {
                    qr = UserRoutes.qrImage(path);
                }
                send(ex, 200, "image/png", qr != null ? qr : read(new FileInputStream(new File(
                        System.getProperty("stub.dir", "stubs/server"), "placeholder.png"))));
                return;
            }
            if (lower.endsWith(".apk") || lower.endsWith(".zip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("placeholder.png");
                entry.setTime(0);   // the same bytes on every request, so parts fit together
                out.putNextEntry(entry);
                out.write(read(new FileInputStream(new File(System.getProperty("stub.dir", "stubs/server"), "placeholder.png"))));
                out.close();
                byte[] all = zip.toByteArray();
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range == null) {
                    send(ex, 200, "application/octet-stream", all);
                    return;
                }
                // a part of the file ("bytes=FROM-TO"), as a resumable download asks for it
                String[] fromTo = range.substring(range.indexOf('=') + 1).split("-");
                int from = Integer.parseInt(fromTo[0]);
                int to = fromTo.length > 1 ? Math.min(Integer.parseInt(fromTo[1]), all.length - 1) : all.length - 1;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
                send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(all, from, to + 1));
                return;
            }
            String key = path.contains("/share/api/") ? path.substring(path.indexOf("/share/api/") + 11)
                    : path.substring(path.lastIndexOf('/') + 1);
            if (lower.endsWith(".html") || key.endsWith("showGululuPrivacyAgreementDetail")) {
                send(ex, 200, "text/html;charset=UTF-8", page(path).getBytes("UTF-8"));
                return;
            }
            String token = q.p("oauth_token");
            // a login is checked by its password (or sign-in), whatever token the app still carries
            boolean login = key.equals("user-loginssl") || key.equals("user-thirdLoginNewssl");
            if (!token.isEmpty() && !tokens.containsKey(token) && !login) {
                send(ex, 401, "application/json", "{}".getBytes("UTF-8"));
                return;
            }
            Object answer;
            synchronized (StubServer.class) {
                answer = MallRoutes.handle(key, q);
                if (answer == null) {
                    answer = UserRoutes.handle(key, q);
                }
                if (answer == null) {
                    answer = OrderRoutes.handle(key, q);
                }
                if (answer == null) {
                    answer = WalletRoutes.handle(key, q);
                }
                if (answer == null) {
                    answer = ForumRoutes.handle(key, q);
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json", fail("no such request: " + path).toString().getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes("UTF-8"));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static String page(String path) {
        if (path.contains("privacy")) {
            return "<html><body><h3>隐私政策</h3><p><a href=\"cbyshare://privacyPolicy\">《隐私政策》</a></p>"
                    + "<p><a href=\"cbyshare://clickArgee\">同意</a> <a href=\"cbyshare://clickDisargee\">不同意</a></p>"
                    + "</body></html>";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String calculator = path.contains("spring-sale") || path.contains("tyre-week")
                ? "<p><a href=\"cbyshare://DepositCalculatorActivity\">押金计算器</a></p>" : "";
        return "<html><body><h3>" + name + "</h3><p>" + path + "</p>" + calculator + "</body></html>";
    }

    /** Adds name=value pairs (URL-encoded UTF-8) to the request's parameters. */
    private static void parse(Req q, String s) throws Exception {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.params.put(name, value);
        }
    }

    private static void multipart(Req q, byte[] body, String boundary) throws Exception {
        String all = new String(body, "ISO-8859-1");
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            String name = m.find() ? m.group(1) : "";
            if (head.contains("filename=")) {
                q.files.put(name, content.getBytes("ISO-8859-1"));
            } else {
                q.params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    // ---- answers ----

    static JSONObject ok(Object response) throws Exception {
        return new JSONObject().put("status", 0).put("description", "操作成功").put("response", response);
    }

    static JSONObject fail(String description) {
        try {
            return new JSONObject().put("status", 1).put("description", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forum envelope. */
    static JSONObject fok(Object detail) throws Exception {
        return new JSONObject().put("code", 200).put("description", "success").put("detail", detail);
    }

    static JSONObject ffail(String description) throws Exception {
        return new JSONObject().put("code", 500).put("description", description).put("detail", description);
    }

    // ---- state ----

    /** The list under key in the data, created empty when missing. */
    static JSONArray list(String key) throws Exception {
        if (!db.has(key)) {
            db.put(key, new JSONArray());
        }
        return db.getJSONArray(key);
    }

    static JSONObject find(String listKey, String field, String value) throws Exception {
        JSONArray a = list(listKey);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    /** The next number of a sequence, starting above the given base. */
    static String nextId(String kind, int base) {
        Integer n = counters.get(kind);
        n = n == null ? base + 1 : n + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    /** The customer named by the first of these parameters that is set, or null. */
    static JSONObject customer(Req q, String... names) throws Exception {
        for (String n : names) {
            if (!q.p(n).isEmpty()) {
                return find("users", "id", q.p(n));
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A shallow copy of o holding only the given keys ("" where o lacks one). */
    static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, o.has(k) ? o.get(k) : "");
        }
        return r;
    }
}
