// Stand-in for the app's backend (the hosts FinancingUrl names), for runs and tests on this
// machine: a small HTTP server on the JDK's com.sun.net.httpserver. State lives in memory, seeded
// from stubs/server/seed.json; every reply is computed from the request and that state.
//
// Protocol, as the app's ApiClient/FinancingHttpClient speak it:
// - parameters come as a GET query string or a POST form body (application/x-www-form-urlencoded);
// - every request is signed: signature = md5(timestamp|SIGNING_KEY_PLACEHOLDER|osver|appver|
//   devicetype|deviceid|SIGNING_SALT_PLACEHOLDER) in lower-case hex, as src/main/jni/signature-jni.c
//   builds the string; a missing or wrong signature gets error 4;
// - a logged-in request carries sessionKey; an unknown or expired key gets error 3 where the
//   endpoint needs a user;
// - the reply is {"error": code, "msg": text, "data": {...}}; error 0 is success and the outcome of
//   a business call is data.status (0 = done, 100 phone registered, 110 no such account, 120 wrong
//   password, 200 too many requests, 201 wrong code). Endpoints whose callers read the data fields
//   straight off the reply send "error" as a string, which ApiClient unwraps to data.
// - paths ending in .html are the web pages the app opens: unsigned, answered as HTML.
//
// SMS codes are random and printed to stdout as "SMS code for <phone>: <code>"; lastCode(phone)
// returns the newest one.
//
// The chat and file servers (ChatServer, FileServer) start with it on free ports of this machine;
// the login reply names them as imServer, and files sent in chats are served under /imfile/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String SIGNING_KEY = "SIGNING_KEY_PLACEHOLDER";
    static final String SIGNING_SALT = "SIGNING_SALT_PLACEHOLDER";

    private final HttpServer http;
    private final ExecutorService pool;
    volatile Store store = new Store();
    private final Path seed;
    private final Map<String, Api.Route> routes = new java.util.concurrent.ConcurrentHashMap<>();
    /** The banks' own web pages the app opens in its WebView, by path: each answers HTML, or a URI to redirect to. */
    final Map<String, Api.Handler> pages = new java.util.concurrent.ConcurrentHashMap<>();
    volatile int chatPort;
    volatile int filePort;
    final ChatServer chat;
    private final FileServer fileServer;

    private StubServer(int port, Path seed) throws IOException {
        this.seed = seed;
        try {
            store.load(seed);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read seed " + seed + ": " + e.getMessage(), e);
        }
        new Api(this).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        chat = new ChatServer(this);
        fileServer = new FileServer(this);
        setImServer(chat.port(), fileServer.port());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed from stubs/server/seed.json. */
    public static StubServer start(int port) {
        return start(port, findSeed());
    }

    public static StubServer start(int port, Path seed) {
        try {
            return new StubServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app as the system property financing.baseUrl. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        chat.stop();
        fileServer.stop();
    }

    /** Puts the state back as the seed has it: users' changes, sessions, codes and files are gone. */
    public void reset() {
        Store fresh = new Store();
        try {
            fresh.load(seed);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seed + ": " + e.getMessage(), e);
        }
        synchronized (this) {
            store = fresh;
            new Api(this).register(routes);
        }
        chat.reset();
    }

    /** The newest SMS/voice code issued to the phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            Store.Code c = store.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Ends the session, so the next request that needs it gets error 3. */
    public void expireSession(String key) {
        synchronized (store) {
            store.sessions.remove(key);
        }
    }

    /**
     * The order's manager accepts it (in the managers' own app): its client gets the system push
     * (chat message type 32) with the app's orderAccept command.
     */
    public void acceptOrder(long orderId) {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                for (Store.Order o : u.orders) {
                    if (o.id != orderId) continue;
                    chat.push(u.id, ChatServer.INCOMING, ChatServer.incoming(o.managerId, store.users.get(o.managerId).type,
                            java.util.UUID.randomUUID().toString(), "mslcaction://orderAccept?managerId=" + o.managerId
                                    + "&orderId=" + o.id, "32", String.valueOf(System.currentTimeMillis()), "0"));
                }
            }
        }
    }

    /** The bank's clerk passes the user's risk assessment at a branch (done in person, not in the app). */
    public void assessAtBranch(String phone) {
        synchronized (store) {
            store.userByPhone(phone).branchRisk = 1;
        }
    }

    /**
     * What the server holds for the user with this phone: the profile as the app reads it, with
     * the saved preferences ("settings"), the feedback texts sent ("feedback"), the cash-reward
     * wallet ("wallet") and its withdrawals ("withdrawals"); null if none.
     */
    public Map<String, Object> user(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            if (u == null) return null;
            Map<String, Object> j = store.userJson(u, baseUrl());
            j.put("points", u.points);
            j.put("wallet", u.wallet);
            j.put("settings", new LinkedHashMap<>(u.settings));
            java.util.List<Object> sent = new java.util.ArrayList<>();
            for (Map<String, Object> f : store.feedback) {
                if (Json.num(f, "userId", -1) == u.id) sent.add(f.get("content"));
            }
            j.put("feedback", sent);
            j.put("withdrawals", new java.util.ArrayList<Object>(u.withdrawals));
            return j;
        }
    }

    /** The user's account in the cash fund: signed, hold, balance (the e-account at its bank), records. */
    public Map<String, Object> cashFund(String phone, long fundId) {
        synchronized (store) {
            return new CashFundApi(this).state(store.userByPhone(phone), fundId);
        }
    }

    /**
     * The user's friends, managers, friend requests received (sender -> comment), remarks and the
     * phones of the uploaded phone book, other users named by phone.
     */
    public Map<String, Object> relations(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            java.util.List<Object> friends = new java.util.ArrayList<>(), managers = new java.util.ArrayList<>();
            for (long id : u.friends) friends.add(store.users.get(id).phone);
            for (long id : u.managers) managers.add(store.users.get(id).phone);
            Map<String, Object> requests = new LinkedHashMap<>(), remarks = new LinkedHashMap<>();
            u.requests.forEach((id, comment) -> requests.put(store.users.get(id).phone, comment));
            u.remarks.forEach((id, remark) -> remarks.put(store.users.get(id).phone, remark));
            java.util.List<Object> contacts = new java.util.ArrayList<>();
            for (Map<String, Object> c : u.contacts) contacts.add(c.get("phone"));
            return Json.obj("friends", friends, "managers", managers, "requests", requests, "remarks", remarks,
                    "contacts", contacts);
        }
    }

    /** The shares the server recorded, oldest first (see Store.shares). */
    public java.util.List<Map<String, Object>> shares() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.shares);
        }
    }

    /** Offers a newer (or other) client at /updateClient, forced or not; its download is served under /static/. */
    public void setClientVersion(String version, int versionCode, String content, boolean force) {
        synchronized (store) {
            store.offerClient(Json.obj("version", version, "versionCode", versionCode, "content", content,
                    "downloadUrl", "/static/licaiclient-" + version + ".apk", "forceUpgrade", force ? 1 : 0));
        }
    }

    /**
     * The user's e-account at the bank as the app reads it, with its status, its trade password
     * (md5, "passwordHash") and locks, and the user's pay password hash ("payPasswordHash"); null
     * if the user has none there.
     */
    public Map<String, Object> account(String phone, long bankId) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            Store.Account a = u == null ? null : u.accounts.get(bankId);
            if (a == null) return null;
            Map<String, Object> j = store.accountJson(a, baseUrl());
            j.put("status", a.status);
            j.put("passwordHash", a.passwordHash);
            j.put("passwordLocked", a.passwordLocked);
            j.put("locked", a.locked);
            j.put("payPasswordHash", u.payPasswordHash);
            return j;
        }
    }

    /**
     * What the user with this phone bought: the orders as the app reads them (status, amount,
     * cashCoupon, propertyId, ...), the holdings (id, productId, amount, expireMode, redemptions)
     * and the cash coupons (price, status).
     */
    public Map<String, Object> investments(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            java.util.List<Object> orders = new java.util.ArrayList<>(), holdings = new java.util.ArrayList<>(), coupons = new java.util.ArrayList<>();
            for (Store.Order o : u.orders) orders.add(InvestApi.orderJson(store, u, o, baseUrl()));
            for (Store.Holding h : u.holdings) {
                holdings.add(Json.obj("id", h.id, "productId", h.productId, "amount", h.amount, "expireMode", h.expireMode,
                        "redemptions", new java.util.ArrayList<Object>(h.redemptions)));
            }
            for (Store.Coupon c : u.coupons) if (c.cash) coupons.add(store.couponJson(c));
            return Json.obj("orders", orders, "holdings", holdings, "coupons", coupons);
        }
    }

    /** The user's chauffeur-car orders, oldest first: id, status, driver, places, fare, cancel reason and rating. */
    public java.util.List<Map<String, Object>> taxiOrders(String phone) {
        synchronized (store) {
            java.util.List<Map<String, Object>> out = new java.util.ArrayList<>();
            Store.User u = store.userByPhone(phone);
            for (Store.TaxiOrder o : store.taxiOrders) {
                if (u != null && o.userId == u.id) {
                    out.add(Json.obj("orderId", o.id, "status", o.status, "driver", o.driver == null ? null : o.driver.get("name"),
                            "startName", o.startName, "endName", o.endName, "payFee", Json.num(o.fare, "price", 0)
                            - Json.num(o.fare, "bonus", 0), "cancelReason", o.cancelReason, "score", o.score,
                            "evaluation", o.evaluation));
                }
            }
            return out;
        }
    }

    /** Runs the action while every reply waits (the app meets a slow network meanwhile). */
    public void holdReplies(Runnable action) {
        synchronized (store) {
            action.run();
        }
    }

    /** Ports the login reply names as the chat and file servers (imServer); 0 until set. */
    public void setImServer(int chatPort, int filePort) {
        this.chatPort = chatPort;
        this.filePort = filePort;
    }

    /**
     * What the chat server holds for the user with this phone until the app acknowledges it, oldest
     * first: each message's fields as the app receives them (source_uid, type, message, ...).
     */
    public java.util.List<Map<String, String>> heldFor(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
            for (Store.Held h : u == null ? java.util.List.<Store.Held>of() : store.held.getOrDefault(u.id, java.util.List.of())) {
                out.add(new LinkedHashMap<>(h.fields));
            }
            return out;
        }
    }

    /** True while the user with this phone has an authenticated chat connection. */
    public boolean chatOnline(String phone) {
        Store.User u;
        synchronized (store) {
            u = store.userByPhone(phone);
        }
        return u != null && chat.online(u.id);
    }

    /** The signature the server expects for these values. */
    public static String signature(String timestamp, String osver, String appver, String devicetype, String deviceid) {
        return Store.md5(timestamp + "|" + SIGNING_KEY + "|" + osver + "|" + appver + "|" + devicetype + "|"
                + deviceid + "|" + SIGNING_SALT);
    }

    static Path findSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path p = Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json");
        if (Files.exists(p)) return p;
        try {
            // Compiled classes sit under the project (target/test-classes); look upwards from them.
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                Path q = dir.toPath().resolve("stubs").resolve("server").resolve("seed.json");
                if (Files.exists(q)) return q;
            }
        } catch (Exception ignored) {
            // fall through to the default path
        }
        return p;
    }

    // ------------------------------------------------------------------------------- requests

    static final class Request {
        String method, path, base, host;
        final Map<String, String> params = new LinkedHashMap<>();
        Store.User user;
        String sessionKey;

        String get(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }
    }

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/avatars/") || path.startsWith("/static/") || path.startsWith("/imfile/") || path.startsWith("/doc/") && path.endsWith(".pdf")) {
                serveFile(ex, path);
                return;
            }
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = path;
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader == null || hostHeader.isEmpty()) {
                hostHeader = ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
            }
            req.base = "http://" + hostHeader;
            req.host = hostHeader.startsWith("[") ? hostHeader.substring(0, hostHeader.indexOf(']') + 1)
                    : hostHeader.contains(":") ? hostHeader.substring(0, hostHeader.lastIndexOf(':')) : hostHeader;
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            if ("POST".equalsIgnoreCase(req.method)) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
            }
            if (pages.containsKey(path)) {
                servePage(ex, req, pages.get(path));
                return;
            }
            Api.Route route = routes.get(path);
            if (route == null) {
                log(req, 404, null);
                send(ex, 404, Json.write(Json.obj("error", 404, "msg", "no such endpoint: " + path, "data", Json.obj())));
                return;
            }
            Object data;
            int error = 0;
            String msg = "";
            try {
                if (route.signed && !path.endsWith(".html")) checkSignature(req); // web pages come unsigned
                synchronized (store) {
                    attachUser(req, route.login);
                    data = route.handler.handle(req);
                }
            } catch (ApiError e) {
                error = e.code;
                msg = e.getMessage();
                data = Json.obj();
            }
            if (data instanceof String) { // a web page
                log(req, error, null);
                send(ex, 200, (String) data, "text/html; charset=utf-8");
                return;
            }
            if (data == null) data = Json.obj();
            Map<String, Object> reply = Json.obj("error", route.stringError ? (Object) String.valueOf(error) : (Object) error,
                    "msg", msg, "data", data);
            log(req, error, data);
            // files of the static base (/doc/, /vm/) go out as files do, without a charset
            send(ex, 200, Json.write(reply), path.startsWith("/doc/") || path.startsWith("/vm/") ? "application/json" : "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Json.write(Json.obj("error", 500, "msg", String.valueOf(e), "data", Json.obj())));
        } finally {
            ex.close();
        }
    }

    private void checkSignature(Request req) throws ApiError {
        String ts = req.params.get("timestamp"), sig = req.params.get("signature");
        String osver = req.params.get("osver"), appver = req.params.get("appver");
        String type = req.params.get("devicetype"), id = req.params.get("deviceid");
        if (ts == null || sig == null || osver == null || appver == null || type == null || id == null) {
            throw new ApiError(4, "请求未签名");
        }
        if (!signature(ts, osver, appver, type, id).equals(sig)) {
            throw new ApiError(4, "签名错误");
        }
    }

    private void attachUser(Request req, boolean needed) throws ApiError {
        String key = req.params.get("sessionKey");
        Store.Session s = key == null || key.isEmpty() ? null : store.sessions.get(key);
        if (s != null) {
            req.user = store.users.get(s.userId);
            req.sessionKey = key;
        }
        if (needed && req.user == null) throw new ApiError(3, "登录已失效，请重新登录");
    }

    /** A bank's page: no signature or session (a browser asks for it); an error shows as the page's text. */
    private void servePage(HttpExchange ex, Request req, Api.Handler page) throws IOException {
        Object out;
        try {
            synchronized (store) {
                out = page.handle(req);
            }
        } catch (ApiError e) {
            out = "<html><body><p>" + e.getMessage() + "</p></body></html>";
        }
        System.out.println("stubserver: " + req.method + " " + req.path + " -> " + (out instanceof java.net.URI ? "redirect" : "page"));
        if (out instanceof java.net.URI) {
            ex.getResponseHeaders().set("Location", out.toString());
            ex.sendResponseHeaders(302, -1);
            return;
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        synchronized (store) {
            body = store.files.get(path);
        }
        String type = "application/octet-stream";
        if (body == null && path.startsWith("/static/") && path.endsWith(".png")) {
            body = Images.png(path);
        }
        if (body == null && path.startsWith("/doc/")) {
            synchronized (store) {
                body = ProductApi.document(store, path);
            }
        }
        if (path.endsWith(".pdf")) type = "application/pdf";
        else if (path.endsWith(".png")) type = "image/png";
        else if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) type = "image/jpeg";
        else if (path.endsWith(".gif")) type = "image/gif";
        else if (path.endsWith(".html")) type = "text/html; charset=utf-8";
        if (body == null) {
            send(ex, 404, "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void log(Request req, int error, Object data) {
        Object status = data instanceof Map ? ((Map<?, ?>) data).get("status") : null;
        System.out.println("stubserver: " + req.method + " " + req.path + " -> error " + error
                + (status != null ? ", status " + status : ""));
    }

    static void sms(String phone, String code, boolean voice) {
        System.out.println("SMS code for " + phone + ": " + code + (voice ? " (voice call)" : ""));
    }

    /** Starts the server on the port given as the first argument (default 0) and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println("stubserver: listening on " + server.baseUrl()
                + " (run the app with -Dfinancing.baseUrl=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
