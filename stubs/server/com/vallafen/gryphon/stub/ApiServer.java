/*
 * Stand-in for the Gryphon cloud API (a server that commands routers, which cannot be had here) and
 * for the router's LAN pages. Not the real service: a small in-process HTTP server on 127.0.0.1, at
 * the port that the string resource API_SERVER_URL names. It keeps what the app posts (accounts,
 * tokens, routers and their settings) and answers from that state in the {status, message, data}
 * envelope the app reads. The router's pages (http://192.168.0.x/cgi-bin/luci/...) reach it because
 * the tests and the start command point the JVM's http proxy at it. As the JVM's https proxy it
 * answers the app's two status probes (PROBES) over TLS, with a certificate it makes at start and
 * that its JVM trusts; any other outside address is refused. Each area's endpoints live in a class
 * of their own (AREAS), registered with on(...).
 */
package com.vallafen.gryphon.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {

    /** The area classes, each registering its endpoints in a constructor taking the server. */
    static final String[] AREAS = {"ShellApi", "AccountApi", "SetupApi", "RouterPages", "DashboardApi", "UsersApi", "DevicesApi",
            "NetworkApi", "NotificationsApi", "SettingsApi", "SubscriptionsApi"};

    /** The hosts of the app's connectivity probes (https .../_status), answered while the stand-in runs. */
    static final List<String> PROBES = Arrays.asList("status-api.example:3000", "api.example:3000");

    /** A request as the app sends it. */
    public static class Call {
        public String method, path, rest;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public JSONObject body = new JSONObject();
        final ApiServer server;

        Call(ApiServer server) {
            this.server = server;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }

        /** A value from the JSON body, else from the query string; "" when absent. */
        public String param(String name) {
            if (body.has(name))
                return body.optString(name);
            String value = query.get(name);
            return value == null ? "" : value;
        }

        /** The signed-in account named by the Authorization header, or null. */
        public Account account() {
            return server.tokens.get(header("Authorization"));
        }

        /** The router named by the path's last segment, else by the device_id header or body. */
        public Router router() {
            Router router = rest.length() > 0 ? server.routers.get(rest.split("/")[0]) : null;
            if (router == null)
                router = server.routers.get(header("device_id"));
            if (router == null && body.has("device_id"))
                router = server.routers.get(body.optString("device_id"));
            return router;
        }
    }

    /** An answer with another HTTP status than 200, or a body that is not JSON. */
    public static class Reply {
        final int code;
        final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public interface Handler {
        /** Returns a JSONObject (sent with HTTP 200), a Reply, or a String body. */
        Object handle(Call call) throws Exception;
    }

    public static class Account {
        public String email, password, name = "", token = "";
        public boolean emailConfirmed = false;
        /** The codes sent to this account (e-mail or SMS), by purpose. */
        public Map<String, String> codes = new HashMap<>();
        /** Other account settings (phone, 2-FA, ...), as the areas keep them. */
        public JSONObject data = new JSONObject();
        public List<String> routers = new ArrayList<>();
    }

    public static class Router {
        public String id, owner = "", name = "Gryphon", hardwareType = "gryphon", version = "2.006.000";
        public boolean online = true;
        /** Everything else the app sets or reads for this router, by area and key. */
        public JSONObject data = new JSONObject();

        public JSONObject area(String name) {
            JSONObject area = data.optJSONObject(name);
            if (area == null) {
                area = new JSONObject();
                try {
                    data.put(name, area);
                } catch (Exception ignored) {
                }
            }
            return area;
        }
    }

    private static ApiServer running;

    public final Map<String, String> strings = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    public final Map<String, Router> routers = new LinkedHashMap<>();
    /** Subscriptions answer unpaid; only a test may set this, by code among the tests. */
    public boolean paid = false;
    /** Every request served, as "METHOD path", for the tests to see what the app called. */
    public final List<String> calls = new CopyOnWriteArrayList<String>() {
        /** A copy, so that a test can read it while the app makes more calls. */
        @Override
        public List<String> subList(int from, int to) {
            return new ArrayList<>(Arrays.asList(toArray(new String[0])).subList(from, to));
        }
    };
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            ApiServer server = new ApiServer();
            server.listen();
            running = server;
        }
        return running;
    }

    /** Points the JVM's http and https proxies at the stand-in, so that fixed outside addresses reach it. */
    public static void useAsProxy(int port, int tlsPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tlsPort);
    }

    ApiServer() throws Exception {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">(.*?)</string>").matcher(xml);
        while (m.find())
            strings.put(m.group(1), m.group(2).replace("\\'", "'").replace("&amp;", "&"));
        for (String area : AREAS) {
            try {
                Class.forName("com.vallafen.gryphon.stub." + area).getConstructor(ApiServer.class).newInstance(this);
            } catch (ClassNotFoundException notYet) {
                // that area's endpoints are not served yet
            }
        }
    }

    public int port() {
        return URI.create(strings.get("API_SERVER_URL")).getPort();
    }

    private String basePath() {
        return URI.create(strings.get("API_SERVER_URL")).getPath();
    }

    /**
     * Serves a path: a string resource's name (its value relative to API_SERVER_URL, or a full URL
     * on the router), or a literal path such as "device-connection-status/" or
     * "cgi-bin/luci/rest-devices". A route ending with "/" also takes what follows it; one that does
     * not takes "/" and what follows; Call.rest holds that.
     */
    public void on(String method, String resourceOrPath, Handler handler) {
        String path = strings.containsKey(resourceOrPath) ? strings.get(resourceOrPath) : resourceOrPath;
        if (path.startsWith("http"))
            path = URI.create(path).getPath().substring(1);
        routes.put(method.toUpperCase() + " " + path, handler);
    }

    /**
     * Listens at API_SERVER_URL's port; -Dstub.port=N listens at N instead (so that several builds
     * can run at once) and then proxies loopback too, so that the app's calls still reach it.
     */
    private void listen() throws Exception {
        int port = Integer.getInteger("stub.port", port());
        SSLContext tls = tls();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::serve);
        http.start();
        ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnels.accept();
                    new Thread(() -> tunnel(client, tls)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in https proxy");
        accept.setDaemon(true);
        accept.start();
        useAsProxy(port, tunnels.getLocalPort());
        if (port != port())
            System.setProperty("http.nonProxyHosts", "");
    }

    /**
     * The probes' certificate: made once by the JDK's keytool into the build folder (the parent of
     * the classes folder this class was loaded from), for both probe hosts. The JVM's https
     * connections trust it; the stand-in serves with it.
     */
    private static SSLContext tls() throws Exception {
        String self = ApiServer.class.getName().replace('.', '/') + ".class";
        String classes = ApiServer.class.getClassLoader().getResource(self).toURI().getPath();
        File build = new File(classes.substring(0, classes.length() - self.length())).getParentFile();
        File store = new File(build, "stand-in-probes.p12");
        if (!store.exists()) {
            File made = new File(build, "stand-in-probes.p12." + UUID.randomUUID());
            String first = PROBES.get(0).split(":")[0], second = PROBES.get(1).split(":")[0];
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "probes", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + first, "-ext", "SAN=dns:" + first + ",dns:" + second,
                    "-storetype", "PKCS12", "-keystore", made.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0 || !made.renameTo(store))
                throw new IllegalStateException("keytool could not make " + store);
        }
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, "stand-in".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }

    /**
     * One connection to the https proxy: a CONNECT to a probe host is accepted and its request
     * answered over TLS (200 for GET /_status); a CONNECT to any other host is refused.
     */
    private void tunnel(Socket client, SSLContext tls) {
        try (Socket socket = client) {
            String[] connect = head(socket.getInputStream()).split(" ");
            OutputStream out = socket.getOutputStream();
            if (!connect[0].equals("CONNECT") || !PROBES.contains(connect[1])) {
                out.write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, connect[1].split(":")[0], socket.getPort(), false)) {
                secure.setUseClientMode(false);
                String[] request = head(secure.getInputStream()).split(" ");
                boolean status = request[0].equals("GET") && request[1].equals("/_status");
                String body = status ? ok(null).toString() : error("not found").toString();
                secure.getOutputStream().write(((status ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                secure.getOutputStream().flush();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** Reads a request's head up to its blank line and returns its first line. */
    private static String head(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; )
            head.append((char) b);
        return head.toString().split("\r\n")[0];
    }

    private void serve(HttpExchange exchange) {
        int code = 200;
        String out;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            String path = uri.getRawPath();
            boolean router = host != null && host.startsWith("192.168.") || path.startsWith("/cgi-bin/");
            if (host != null && !router && !host.equals("127.0.0.1") && !host.equals("localhost")) {
                code = 502;
                out = "refused: the stand-in does not stand in for " + host;
            } else if (!router && !path.startsWith(basePath())) {
                code = 404;
                out = "not found";
            } else {
                Call call = parse(exchange, router ? path.substring(1) : path.substring(basePath().length()));
                calls.add(call.method + " " + call.path);
                Object answer;
                synchronized (this) {
                    answer = dispatch(call);
                }
                if (answer instanceof Reply) {
                    code = ((Reply) answer).code;
                    out = ((Reply) answer).body;
                } else {
                    out = String.valueOf(answer);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = error("server error: " + e).toString();
        }
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", out.startsWith("{") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    /** URL-decoded text; null gives "", and text that is not validly encoded stays as it is. */
    static String decode(String text) {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private Call parse(HttpExchange exchange, String path) throws Exception {
        Call call = new Call(this);
        call.method = exchange.getRequestMethod().toUpperCase();
        call.path = path;
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    call.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                else if (pair.length() > 0)
                    call.query.put(decode(pair), "");
            }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
            buffer.write(chunk, 0, n);
        String text = buffer.toString("UTF-8").trim();
        String type = call.header("Content-Type");
        if (type.startsWith("multipart/")) {
            // one text part per parameter: the part's name and its value
            Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(text);
            while (m.find())
                call.body.put(m.group(1), m.group(2));
        } else if (text.startsWith("{")) {
            call.body = new JSONObject(text);
        }
        return call;
    }

    private Object dispatch(Call call) throws Exception {
        String path = call.path;
        Handler best = null;
        String bestRoute = "";
        for (int attempt = 0; attempt < 2 && best == null; attempt++) {
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String key = route.getKey();
                if (!key.startsWith(call.method + " "))
                    continue;
                String r = key.substring(call.method.length() + 1);
                boolean match = path.equals(r) || (r.endsWith("/") && path.startsWith(r)) || path.startsWith(r + "/");
                if (match && r.length() > bestRoute.length()) {
                    best = route.getValue();
                    bestRoute = r;
                }
            }
            // the app rewrites a "v2" segment to the version its feature list names
            path = path.replaceFirst("^v\\d+/", "v2/").replaceFirst("^(.*?)-v\\d+", "$1-v2");
        }
        if (best == null)
            return new Reply(404, error("no such endpoint: " + call.method + " " + call.path).toString());
        String rest = path.length() >= bestRoute.length() ? path.substring(bestRoute.length()) : "";
        call.rest = rest.startsWith("/") ? rest.substring(1) : rest;
        try {
            return best.handle(call);
        } catch (Refused refused) {
            return refused.code == 0 ? error(refused.getMessage()) : errorCode(refused.code, refused.getMessage());
        }
    }

    /** A request the stand-in turns down; answered as an error envelope with its message, and its custom_error_code if any. */
    public static class Refused extends Exception {
        final int code;

        public Refused(String message) {
            this(0, message);
        }

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * The caller's account; else Refused: no token, or one that is unknown or was replaced by a
     * later sign-in (token invalid), or an account that is gone (105).
     */
    public static Account signedIn(Call c) throws Refused {
        Account account = c.account();
        if (account == null)
            throw new Refused("token invalid");
        if (!c.server.accounts.containsValue(account))
            throw new Refused(105, "This account is no longer active. Please sign in again.");
        return account;
    }

    /**
     * The caller's router, on the caller's account; else Refused as signedIn, or for a router
     * unknown here (device not found) or no longer on the account (104).
     */
    public static Router own(Call c) throws Refused {
        Account account = signedIn(c);
        Router router = c.router();
        if (router == null)
            throw new Refused("device not found");
        if (!account.routers.contains(router.id))
            throw new Refused(104, "This Gryphon is no longer on your account.");
        return router;
    }

    /** The caller's router while it is online; else Refused. */
    public static Router reachable(Call c) throws Refused {
        Router router = own(c);
        if (!router.online)
            throw new Refused("device not reachable");
        return router;
    }

    // ---------------------------------------------------------------- envelope and state helpers

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "ok");
            o.put("message", "success");
            if (data != null)
                o.put("data", data);
        } catch (Exception ignored) {
        }
        return o;
    }

    public static JSONObject error(String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "error");
            o.put("message", message);
        } catch (Exception ignored) {
        }
        return o;
    }

    /** HTTP 400 with a custom_error_code, as the app's global handler reads it. */
    public static Reply errorCode(int customErrorCode, String message) throws Exception {
        JSONObject o = error(message);
        o.put("custom_error_code", customErrorCode);
        return new Reply(400, o.toString());
    }

    public Account newAccount(String email, String password, String name) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.name = name;
        try {
            // each account gets its own code to share (the app's "Gift a discount")
            account.data.put("promo_code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        } catch (Exception ignored) {
        }
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    public Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** A new session token for the account; the one before it stops working. */
    public String signIn(Account account) {
        tokens.remove(account.token);
        account.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account.token, account);
        return account.token;
    }

    public Router newRouter(String id, Account owner) {
        Router router = new Router();
        router.id = id.toLowerCase();
        router.owner = owner == null ? "" : owner.email;
        routers.put(router.id, router);
        if (owner != null && !owner.routers.contains(router.id))
            owner.routers.add(router.id);
        return router;
    }

    /** A six-digit code, kept on the account under the purpose, that the app is to send back. */
    public String sendCode(Account account, String purpose) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        account.codes.put(purpose, code);
        return code;
    }
}
