/*
 * Runs a JDK HttpServer on the loopback address with four worker threads and answers the app's
 * endpoints from a Store. Each request is read into a Call and routed while holding the store's
 * lock. An HttpError becomes a plain-text reply with its status, and any other runtime exception
 * becomes a JSON 500. Login checks Basic credentials and returns a random JSESSIONID cookie; every
 * route except login, eula, password reset, registration, the outbox and the help pages needs that
 * cookie. A collection GET filters records by account, owner, sharing and sync parameters, sorts
 * them by id and pages them 100 at a time, with a Link header to the next page. POST or PUT
 * upserts the JSON, matching by id or by a per-collection key, and links uploaded file parts as
 * media. Password mail, report mail and FMCSA submissions are only appended to the outbox.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static server.Store.arr;
import static server.Store.iso;
import static server.Store.millis;
import static server.Store.num;
import static server.Store.str;

/**
 * Stands in for the app's back end: serves every endpoint the app calls (paths of the api_* strings)
 * with the JSON its adapters read, keeps what the app uploads and hands it back in syncs. Start it
 * alone with main, or in a test with StubServer.start(port) and stop().
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final int PAGE_SIZE = 100;
    private static final Gson GSON = new Gson();
    private static final String INVALID_LOGIN = "Invalid user id or password";
    /** The help pages the app opens in a WebView (uh_url, eld_data_transfer_url, aobrd_on_board_url), by path. */
    private static final Map<String, String> HELP = Map.of("/help", "User help", "/help/eld-data-transfer", "ELD data transfer",
            "/help/aobrd", "AOBRD on board");
    /** Collections served at /api/NAME; true when all users of the account share them. */
    private static final Map<String, Boolean> COLLECTIONS = new HashMap<>();

    static {
        for (String c : new String[]{"driver-history", "driver-daily", "driver-calc", "driver-status", "driver-daily-documents",
                "dvir", "dvir-form", "eld-malfunction", "vbus", "workorders", "user-preferences", "messaging-registration"}) {
            COLLECTIONS.put(c, false);
        }
        for (String c : new String[]{"jobsites", "assets", "terminals", "account-properties"}) COLLECTIONS.put(c, true);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Arguments: [--port N] [--data data.json] [--state state.json]. */
    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        File data = new File(DEFAULT_DATA);
        File state = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = new File(args[i + 1]);
            else if (args[i].equals("--state")) state = new File(args[i + 1]);
            else throw new IllegalArgumentException("Unknown option " + args[i]);
        }
        StubServer s = start(port, data, state);
        System.out.println("Server stand-in listening on http://localhost:" + s.port());
    }

    public static StubServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA), null);
    }

    public static StubServer start(int port, File data, File state) throws IOException {
        Store store = Store.load(data, state);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        StubServer s = new StubServer(http, pool, store);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The session of a signed-in user. */
    private static final class S {
        long user;
        long account;
    }

    private static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> q;
        final byte[] body;
        List<Part> parts;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            q = query(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        List<Part> parts() {
            if (parts == null) parts = multipart(body, header("Content-Type"));
            return parts;
        }

        /** A form value: a text part of a multipart body, else a query parameter. */
        String field(String name) {
            for (Part p : parts()) if (p.filename == null && name.equals(p.name)) return p.text();
            return q.get(name);
        }

        List<Part> files() {
            List<Part> out = new ArrayList<>();
            for (Part p : parts()) if (p.filename != null) out.add(p);
            return out;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            try {
                Call c = new Call(ex);
                synchronized (store) {
                    route(c);
                }
            } catch (HttpError e) {
                send(ex, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                JsonObject err = new JsonObject();
                err.addProperty("code", 0);
                err.addProperty("message", String.valueOf(e));
                err.addProperty("description", "");
                send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private void route(Call c) throws IOException {
        switch (c.path) {
            case "/api/login":
                login(c);
                return;
            case "/api/eula":
                checkLogin(c);
                send(c.ex, 200, "text/plain; charset=utf-8", store.eula().getBytes(StandardCharsets.UTF_8));
                return;
            case "/api/password-reset":
                passwordReset(c);
                return;
            case "/api/free-registration":
                register(c);
                return;
            case "/stub/outbox":
                json(c, GSON.toJsonTree(store.outbox()));
                return;
            default:
                break;
        }
        if (HELP.containsKey(c.path)) { // a WebView sends no session
            send(c.ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + HELP.get(c.path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        S s = session(c);
        switch (c.path) {
            case "/api/me":
                json(c, userJson(store.user(s.user)));
                return;
            case "/api/account":
                json(c, accountJson(store.account(s.account)));
                return;
            case "/api/users-permissions":
                permissions(c, s);
                return;
            case "/api/change-password":
                changePassword(c, s);
                return;
            case "/api/asset-status":
                json(c, assetStatuses(s, c.q.get("asset-id")));
                return;
            case "/api/fmcsa/ping":
                ping(c, s);
                return;
            case "/api/fmcsa/submit":
                fmcsaSubmit(c, s);
                return;
            case "/api/fmcsa/email":
                fmcsaEmail(c, s);
                return;
            case "/api/certified-logs":
                certifiedLogs(c, s);
                return;
            case "/api/dvir-reports":
                dvirReports(c, s);
                return;
            case "/api/certified-logs/email":
            case "/api/dvir-reports/email":
                reportMail(c, s);
                return;
            default:
                break;
        }
        String[] seg = c.path.split("/", -1);
        if (seg.length >= 3 && seg.length <= 4 && seg[1].equals("api")) {
            String ids = seg.length == 4 ? seg[3] : null;
            if (seg[2].equals("media") && ids != null) {
                media(c, s, ids);
                return;
            }
            if (seg[2].equals("users")) {
                List<Store.Rec> users = new ArrayList<>();
                for (JsonObject u : store.users()) {
                    Store.Rec r = new Store.Rec();
                    r.id = num(u, "id");
                    r.accountId = num(u, "accountId");
                    r.userId = r.id;
                    r.changed = millis(str(u, "lastChangedDate"));
                    r.json = userJson(u);
                    users.add(r);
                }
                get(c, s, users, true, false, ids);
                return;
            }
            if (COLLECTIONS.containsKey(seg[2])) {
                collection(c, s, seg[2], ids);
                return;
            }
        }
        throw new HttpError(404, "No such endpoint: " + c.path);
    }

    // ---- sign-in, passwords, registration ----

    private void login(Call c) throws IOException {
        JsonObject u = checkLogin(c);
        String token = new BigInteger(130, Store.RANDOM).toString(32);
        JsonObject session = new JsonObject();
        session.addProperty("userId", num(u, "id"));
        session.addProperty("accountId", num(u, "accountId"));
        session.addProperty("device", c.q.get("device"));
        session.addProperty("created", iso(System.currentTimeMillis()));
        store.sessions().put(token, session);
        store.save();
        c.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/; HttpOnly");
        json(c, userJson(u));
    }

    /** Checks the Basic credentials and the user's licence; returns the user. */
    private JsonObject checkLogin(Call c) {
        String auth = c.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) throw new HttpError(401, INVALID_LOGIN);
        String cred;
        try {
            cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            throw new HttpError(401, INVALID_LOGIN);
        }
        int colon = cred.indexOf(':');
        String login = colon < 0 ? cred : cred.substring(0, colon);
        String password = colon < 0 ? "" : cred.substring(colon + 1);
        JsonObject u = store.userByLogin(login);
        boolean ok = u != null && password.equals(str(u, "password"));
        if (u == null) {
            u = unidentifiedDriver(login, password);
            ok = u != null;
        }
        if (!ok) throw new HttpError(401, INVALID_LOGIN);
        String expires = str(u, "licenseExpires");
        if (expires == null) throw new HttpError(403, "No user license found");
        if (LocalDate.parse(expires).isBefore(LocalDate.now()) || "false".equals(str(u, "active"))) {
            throw new HttpError(403, "User license expired or deactivated");
        }
        return u;
    }

    /** The account's unidentified-driver user, signed in as ACCOUNT_ID@pseudo-accounts.example with a derived key. */
    private JsonObject unidentifiedDriver(String login, String password) {
        for (JsonObject a : store.accounts()) {
            String name = num(a, "id") + "@pseudo-accounts.example";
            if (!name.equalsIgnoreCase(login)) continue;
            String uuid = str(a, "uuid");
            if (!password.equals(derive(name, uuid)) && !password.equals(derive(str(a, "name") + ".unidentifiedDriver", uuid))) return null;
            for (JsonObject u : store.users()) {
                if (num(u, "accountId") == num(a, "id") && "true".equals(str(u, "unidentifiedDriver"))) return u;
            }
        }
        return null;
    }

    private static String derive(String secret, String salt) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(secret.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 2000, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (Exception e) {
            return null;
        }
    }

    private S session(Call c) {
        String cookie = c.header("Cookie");
        if (cookie != null) {
            for (String kv : cookie.split(";")) {
                String[] p = kv.trim().split("=", 2);
                JsonObject session = p.length == 2 && p[0].equals("JSESSIONID") ? store.sessions().get(p[1]) : null;
                if (session != null && store.user(num(session, "userId")) != null) {
                    S s = new S();
                    s.user = num(session, "userId");
                    s.account = num(session, "accountId");
                    return s;
                }
            }
        }
        throw new HttpError(401, "Session missing or expired");
    }

    private void passwordReset(Call c) throws IOException {
        String email = c.q.get("email") == null ? "" : c.q.get("email").trim();
        JsonObject u = store.userByLogin(email);
        if (email.isEmpty() || u == null) {
            send(c.ex, 200, "text/xml; charset=utf-8", ("<Error><ErrorCode>13300</ErrorCode><Message>No user is registered with the email address "
                    + email.replace("&", "&amp;").replace("<", "&lt;") + ".</Message><Details/></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String password = newPassword();
        u.addProperty("password", password);
        mail(str(u, "email"), "Password reset", "Your password has been reset. User id: " + str(u, "login") + ", new password: " + password);
        store.save();
        send(c.ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void changePassword(Call c, S s) throws IOException {
        JsonObject u = store.user(s.user);
        String newPassword = base64(c.q.get("new"));
        if (!base64(c.q.get("old")).equals(str(u, "password"))) throw new HttpError(403, "The current password is wrong");
        if (newPassword.isEmpty()) throw new HttpError(400, "The new password is empty");
        u.addProperty("password", newPassword);
        store.save();
        send(c.ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static String base64(String v) {
        try {
            return v == null ? "" : new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "Not base64: " + v);
        }
    }

    /** Free sign-up: a new driver in the account whose signupToken the app sends; the password goes out by mail. */
    private void register(Call c) throws IOException {
        String email = c.q.get("email") == null ? "" : c.q.get("email").trim();
        JsonObject account = null;
        for (JsonObject a : store.accounts()) {
            if (str(a, "signupToken") != null && str(a, "signupToken").equals(c.q.get("parentAccountToken"))) account = a;
        }
        String answer = "OK";
        if (account == null) {
            answer = "Error: the parent account token is not valid";
        } else if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            answer = "Error: a valid email address is required";
        } else if (store.userByLogin(email) != null) {
            answer = "Error: Account name, email and hardware id already registered";
        } else {
            JsonObject u = new JsonObject();
            u.addProperty("id", store.newId());
            u.addProperty("accountId", num(account, "id"));
            u.addProperty("login", email);
            u.addProperty("email", email);
            u.addProperty("password", newPassword());
            for (String key : new String[]{"firstName", "lastName", "phoneNumber", "hardwareId"}) u.addProperty(key, c.q.get(key));
            u.addProperty("active", true);
            u.addProperty("homeTerminalId", num(account, "defaultTerminalId"));
            JsonArray permissions = new JsonArray();
            permissions.add("PERM_IS_DRIVER");
            u.add("permissions", permissions);
            u.add("visibilitySetIds", new JsonArray());
            if (num(account, "freeLicenseDays") > 0) {
                u.addProperty("licenseExpires", LocalDate.now().plusDays(num(account, "freeLicenseDays")).toString());
            }
            store.addUser(u);
            mail(email, "Welcome", "Your account is ready. User id: " + email + ", password: " + str(u, "password"));
            store.save();
        }
        send(c.ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String newPassword() {
        return new BigInteger(50, Store.RANDOM).toString(36);
    }

    private void mail(String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        store.mail(m);
    }

    // ---- account, users, permissions ----

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(u, "id"));
        for (String key : new String[]{"email", "firstName", "lastName", "suffix", "deletedAt", "lastChangedDate"}) {
            if (str(u, key) != null) o.addProperty(key, str(u, key));
        }
        o.addProperty("active", !"false".equals(str(u, "active")));
        o.addProperty("homeTerminalId", num(u, "homeTerminalId"));
        o.add("visibilitySetIds", arr(u, "visibilitySetIds").deepCopy());
        JsonArray permissions = new JsonArray();
        for (JsonElement p : arr(u, "permissions")) {
            JsonObject name = new JsonObject();
            name.add("name", p);
            permissions.add(name);
        }
        o.add("permissions", permissions);
        return o;
    }

    private JsonObject accountJson(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "uuid", "accountToken"}) o.add(key, a.get(key));
        if (a.has("features")) o.add("features", a.get("features"));
        return o;
    }

    private void permissions(Call c, S s) throws IOException {
        long id = c.q.containsKey("user-id") ? Long.parseLong(c.q.get("user-id")) : s.user;
        JsonObject u = store.user(id);
        if (u == null || num(u, "accountId") != s.account) throw new HttpError(404, "No such user " + id);
        JsonObject o = new JsonObject();
        o.addProperty("userId", id);
        o.addProperty("permissionsBitmap", store.permissionBitmap(u));
        json(c, o);
    }

    // ---- the synced collections ----

    private static boolean visible(S s, Store.Rec r, boolean shared, boolean allUsers) {
        return r.accountId == s.account && (shared || allUsers || r.userId == s.user || "true".equals(str(r.json, "isTemplate")));
    }

    private void collection(Call c, S s, String name, String ids) throws IOException {
        if (!c.method.equals("GET")) {
            write(c, s, name);
        } else if (name.equals("dvir-form") && ids == null && (c.q.containsKey("defects-only") || c.q.containsKey("dvir.from-start-time"))) {
            dvirHistory(c, s);
        } else {
            boolean allUsers = "true".equals(c.q.get("allUsers")) || ids != null && name.equals("workorders");
            get(c, s, store.recs(name), COLLECTIONS.get(name), allUsers, ids);
        }
    }

    /** By ids (/api/NAME/1+2+3) all matches are returned; a list is filtered by the sync parameters and paged. */
    private void get(Call c, S s, List<Store.Rec> src, boolean shared, boolean all, String ids) throws IOException {
        Map<String, String> q = c.q;
        Set<Long> wanted = new HashSet<>();
        if (ids != null) {
            for (String id : ids.split("[+ ,]")) if (!id.isEmpty()) wanted.add(Long.parseLong(id));
        }
        String fromDeleted = q.get("from-deleted-at");
        String deletedSince = q.containsKey("deletedSince") ? q.get("deletedSince") : "*".equals(fromDeleted) ? null : fromDeleted;
        long since = millis(q.containsKey("changedSince") ? q.get("changedSince") : q.get("from-change-timestamp"));
        List<Store.Rec> out = new ArrayList<>();
        for (Store.Rec r : src) {
            if (!visible(s, r, shared, all)) continue;
            if (ids != null) {
                if (wanted.contains(r.id)) out.add(r);
                continue;
            }
            long deleted = millis(str(r.json, "deletedAt"));
            if (deletedSince != null) {
                if (deleted == Long.MIN_VALUE || deleted < millis(deletedSince)) continue;
            } else if (deleted != Long.MIN_VALUE && !"*".equals(fromDeleted)) {
                continue;
            }
            if (q.containsKey("to-deleted-at") && deleted > millis(q.get("to-deleted-at"))) continue;
            if (since != Long.MIN_VALUE && r.changed < since) continue;
            if (q.containsKey("user-id") && !shared && r.userId != Long.parseLong(q.get("user-id"))) continue;
            if (q.containsKey("is-template") && "true".equals(str(r.json, "isTemplate")) != "true".equals(q.get("is-template"))) continue;
            if (q.containsKey("name") && !q.get("name").equals(str(r.json, "name"))) continue;
            if (q.containsKey("from-log-date")) {
                String day = str(r.json, "logDate");
                String from = q.get("from-log-date");
                if (day == null || day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0) continue;
            }
            if (q.containsKey("from-event-time") && millis(str(r.json, "eventTime")) < millis(q.get("from-event-time"))) continue;
            if (q.containsKey("driver-history.from-event-time") || q.containsKey("driver-history.to-event-time")) {
                Store.Rec h = store.rec("driver-history", num(r.json, "driverHistoryId"));
                long t = h == null ? Long.MIN_VALUE : millis(str(h.json, "eventTime"));
                long to = millis(q.get("driver-history.to-event-time"));
                if (t == Long.MIN_VALUE || t < millis(q.get("driver-history.from-event-time")) || to != Long.MIN_VALUE && t > to) continue;
            }
            out.add(r);
        }
        out.sort((a, b) -> Long.compare(a.id, b.id));
        int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page"))) : 1;
        JsonArray body = new JsonArray();
        int first = ids != null ? 0 : (page - 1) * PAGE_SIZE;
        int end = ids != null ? out.size() : Math.min(out.size(), first + PAGE_SIZE);
        for (int i = first; i < end; i++) body.add(out.get(i).json.deepCopy());
        if (end < out.size()) {
            String raw = c.ex.getRequestURI().getRawQuery();
            StringBuilder next = new StringBuilder();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                if (!kv.isEmpty() && !kv.startsWith("page=")) next.append(kv).append('&');
            }
            next.append("page=").append(page + 1);
            c.ex.getResponseHeaders().add("Link", "<http://" + c.header("Host") + c.ex.getRequestURI().getRawPath() + "?" + next + ">; rel=\"next\"");
        }
        json(c, body);
    }

    /** POST or PUT of a JSON array, or a multipart body whose "json" part holds it and whose file parts are media. */
    private void write(Call c, S s, String name) throws IOException {
        String type = c.header("Content-Type");
        JsonElement body;
        List<Part> files = Collections.emptyList();
        try {
            if (type != null && type.startsWith("multipart/")) {
                String text = c.field("json");
                body = text == null ? null : JsonParser.parseString(text);
                files = c.files();
            } else {
                body = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            throw new HttpError(400, "Body is not JSON: " + e.getMessage());
        }
        if (body == null || !(body.isJsonArray() || body.isJsonObject())) throw new HttpError(400, "JSON array expected");
        Map<String, Long> uploaded = new LinkedHashMap<>();
        for (Part f : files) uploaded.put(f.filename, store.addMedia(s.account, f.filename, f.type, f.data).id);
        JsonArray items = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject()) items.add(body);
        JsonArray out = new JsonArray();
        for (JsonElement item : items) out.add(upsert(s, name, item.getAsJsonObject(), uploaded).json.deepCopy());
        store.save();
        json(c, out);
    }

    private Store.Rec upsert(S s, String name, JsonObject in, Map<String, Long> uploaded) {
        boolean shared = COLLECTIONS.get(name);
        long id = num(in, "id");
        Store.Rec r = id > 0 ? store.rec(name, id) : null;
        if (r != null && !visible(s, r, shared, name.equals("workorders"))) r = null;
        long owner = owner(s, in, shared);
        if (r == null) r = sameObject(s, name, in, owner);
        Map<String, Long> known = new HashMap<>();
        if (r != null) mediaIds(r.json, known);
        known.putAll(uploaded);
        Set<String> used = new HashSet<>();
        setMediaIds(in, known, used);
        if (name.equals("workorders") || name.equals("driver-daily-documents")) {
            JsonArray media = in.has("media") && in.get("media").isJsonArray() ? in.getAsJsonArray("media") : new JsonArray();
            for (Map.Entry<String, Long> m : uploaded.entrySet()) {
                if (used.contains(m.getKey())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", m.getValue());
                o.addProperty("name", m.getKey());
                o.addProperty("filename", m.getKey());
                media.add(o);
            }
            in.add("media", media);
        }
        if (name.equals("dvir")) {
            JsonElement sig = in.remove("signature");
            if (sig != null && sig.isJsonObject() && num(sig.getAsJsonObject(), "id") > 0) {
                in.addProperty("signatureMediaId", num(sig.getAsJsonObject(), "id"));
            }
        }
        Set<Long> nested = new HashSet<>();
        if (r != null) {
            for (JsonElement a : arr(r.json, "areas")) {
                nested.add(num(a.getAsJsonObject(), "id"));
                for (JsonElement p : arr(a.getAsJsonObject(), "points")) nested.add(num(p.getAsJsonObject(), "id"));
            }
            store.touch(r, in);
        } else {
            r = store.put(name, store.newId(), s.account, owner, in);
        }
        if (name.equals("dvir-form")) {
            // Areas and points keep their ids only within the same form, so a form copied from a template gets its own.
            for (JsonElement a : arr(in, "areas")) {
                JsonObject area = a.getAsJsonObject();
                if (!nested.contains(num(area, "id"))) area.addProperty("id", store.newId());
                area.addProperty("dvirFormId", r.id);
                area.addProperty("lastChangedDate", str(in, "lastChangedDate"));
                for (JsonElement p : arr(area, "points")) {
                    JsonObject point = p.getAsJsonObject();
                    if (!nested.contains(num(point, "id"))) point.addProperty("id", store.newId());
                    point.addProperty("dvirAreaId", num(area, "id"));
                    point.addProperty("lastChangedDate", str(in, "lastChangedDate"));
                }
            }
        }
        return r;
    }

    /** The user an uploaded object belongs to: its userId when that is a user of the account, else the caller. */
    private long owner(S s, JsonObject in, boolean shared) {
        JsonObject u = shared ? null : store.user(num(in, "userId"));
        return u != null && num(u, "accountId") == s.account ? num(u, "id") : s.user;
    }

    /** A stored object that a new upload replaces: same daily date, preference key, calc history or token. */
    private Store.Rec sameObject(S s, String name, JsonObject in, long owner) {
        String key = name.equals("driver-daily") ? "logDate" : name.equals("user-preferences") ? "key"
                : name.equals("driver-calc") ? "driverHistoryId" : name.equals("messaging-registration") ? "token" : null;
        if (key == null || str(in, key) == null) return null;
        for (Store.Rec r : store.recs(name)) {
            if (r.accountId == s.account && r.userId == owner && str(in, key).equals(str(r.json, key))) return r;
        }
        return null;
    }

    private static void mediaIds(JsonElement e, Map<String, Long> out) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) mediaIds(x, out);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "filename") != null && num(o, "id") > 0) out.put(str(o, "filename"), num(o, "id"));
            for (Map.Entry<String, JsonElement> x : o.entrySet()) mediaIds(x.getValue(), out);
        }
    }

    /** Media objects ({id, name, filename}) get the server id of the file stored under their file name. */
    private static void setMediaIds(JsonElement e, Map<String, Long> known, Set<String> used) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) setMediaIds(x, known, used);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String file = str(o, "filename");
            if (file != null && known.containsKey(file)) {
                o.addProperty("id", known.get(file));
                used.add(file);
            }
            for (Map.Entry<String, JsonElement> x : o.entrySet()) setMediaIds(x.getValue(), known, used);
        }
    }

    /** Non-template forms of the driver's DVIRs in a time window, with their defects only when asked. */
    private void dvirHistory(Call c, S s) throws IOException {
        long from = millis(c.q.get("dvir.from-start-time"));
        long to = millis(c.q.get("dvir.to-start-time"));
        boolean defectsOnly = "true".equals(c.q.get("defects-only"));
        Set<String> equipment = new HashSet<>();
        for (String id : c.q.getOrDefault("equipment-id", "").split(",")) if (!id.trim().isEmpty()) equipment.add(id.trim());
        List<JsonObject> out = new ArrayList<>();
        for (Store.Rec d : store.recs("dvir")) {
            long start = millis(str(d.json, "startTime"));
            if (!visible(s, d, false, false) || str(d.json, "deletedAt") != null
                    || from != Long.MIN_VALUE && start < from || to != Long.MIN_VALUE && start > to) continue;
            for (JsonElement formId : arr(d.json, "dvirFormIds")) {
                Store.Rec f = store.rec("dvir-form", formId.getAsLong());
                if (f == null || !visible(s, f, false, false)) continue;
                if (!equipment.isEmpty() && !equipment.contains(String.valueOf(num(f.json, "equipmentId")))) continue;
                JsonArray areas = new JsonArray();
                for (JsonElement a : arr(f.json, "areas")) {
                    JsonObject area = a.getAsJsonObject().deepCopy();
                    JsonArray points = new JsonArray();
                    for (JsonElement p : arr(area, "points")) {
                        if (!defectsOnly || "false".equals(str(p.getAsJsonObject(), "value"))) points.add(p);
                    }
                    area.add("points", points);
                    if (points.size() > 0 || !defectsOnly) areas.add(area);
                }
                if (defectsOnly && areas.size() == 0) continue;
                JsonObject h = new JsonObject();
                h.addProperty("id", f.id);
                h.add("areas", areas);
                h.addProperty("equipmentId", num(f.json, "equipmentId"));
                for (String key : new String[]{"startTime", "inspectorType", "inspectionType"}) h.add(key, d.json.get(key));
                h.addProperty("userId", d.userId);
                h.addProperty("lastChangedDate", str(f.json, "lastChangedDate"));
                out.add(h);
            }
        }
        int order = "-start_time".equals(c.q.get("sort")) ? -1 : 1;
        out.sort((a, b) -> order * Long.compare(millis(str(a, "startTime")), millis(str(b, "startTime"))));
        json(c, GSON.toJsonTree(out));
    }

    /** The last known place, odometer and engine hours of each asset, from the driver history uploaded for it. */
    private JsonArray assetStatuses(S s, String assetId) {
        Map<Long, Store.Rec> latest = new LinkedHashMap<>();
        for (Store.Rec h : store.recs("driver-history")) {
            long asset = num(h.json, "assetId");
            long t = millis(str(h.json, "eventTime"));
            if (h.accountId != s.account || asset <= 0 || t == Long.MIN_VALUE || str(h.json, "deletedAt") != null) continue;
            Store.Rec known = latest.get(asset);
            if (known == null || millis(str(known.json, "eventTime")) < t) latest.put(asset, h);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Store.Rec> e : latest.entrySet()) {
            if (assetId != null && !assetId.equals(String.valueOf(e.getKey()))) continue;
            JsonObject h = e.getValue().json;
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("assetId", e.getKey());
            o.addProperty("userId", e.getValue().userId);
            o.add("eventTime", h.get("eventTime"));
            o.addProperty("latitude", h.has("latitude") ? h.get("latitude").getAsDouble() : 0);
            o.addProperty("longitude", h.has("longitude") ? h.get("longitude").getAsDouble() : 0);
            o.addProperty("totalOdometerKm", h.has("odometerKm") ? h.get("odometerKm").getAsDouble() : 0);
            if (str(h, "engineHours") != null) o.addProperty("totalEngineHours", str(h, "engineHours"));
            o.addProperty("lastChangedDate", iso(e.getValue().changed));
            out.add(o);
        }
        return out;
    }

    private void media(Call c, S s, String id) throws IOException {
        Store.Media m = id.matches("\\d+") ? store.media(Long.parseLong(id)) : null;
        if (m == null || m.accountId != s.account) throw new HttpError(404, "No media " + id);
        send(c.ex, 200, m.type == null ? "application/octet-stream" : m.type, Base64.getDecoder().decode(m.data));
    }

    // ---- reports and mail ----

    /** POST stores the certified log PDF of a day; GET (sent when a day is no longer certified) drops it and returns the log built from the data. */
    private void certifiedLogs(Call c, S s) throws IOException {
        String date = c.field("log-date");
        if (date == null) throw new HttpError(400, "log-date is missing");
        for (Store.Rec r : store.recs("certified-logs")) {
            if (r.accountId == s.account && r.userId == s.user && date.equals(str(r.json, "logDate"))) store.remove(r);
        }
        if (c.method.equals("GET")) {
            store.save();
            send(c.ex, 200, "application/pdf", Pdf.dailyLog(store, s.account, s.user, date));
            return;
        }
        JsonObject o = report(c, s, "certified-logs");
        o.addProperty("logDate", date);
        store.save();
        json(c, o);
    }

    /** POST stores the PDF report of a certified DVIR; GET returns it, or builds it from the stored DVIR. */
    private void dvirReports(Call c, S s) throws IOException {
        long time = millis(c.field("dvir-timestamp"));
        String type = c.field("dvir-type");
        if (c.method.equals("GET")) {
            for (Store.Rec r : store.recs("dvir-reports")) {
                if (r.accountId == s.account && r.userId == s.user && millis(str(r.json, "dvirTimestamp")) == time
                        && (type == null || type.equalsIgnoreCase(str(r.json, "dvirType")))) {
                    Store.Media pdf = store.media(num(r.json, "mediaId"));
                    if (pdf == null) continue;
                    send(c.ex, 200, "application/pdf", Base64.getDecoder().decode(pdf.data));
                    return;
                }
            }
            for (Store.Rec d : store.recs("dvir")) {
                if (visible(s, d, false, false) && millis(str(d.json, "startTime")) == time
                        && (type == null || type.equalsIgnoreCase(str(d.json, "inspectionType")))) {
                    send(c.ex, 200, "application/pdf", Pdf.dvir(store, d));
                    return;
                }
            }
            throw new HttpError(404, "No DVIR at " + c.field("dvir-timestamp"));
        }
        JsonObject o = report(c, s, "dvir-reports");
        o.addProperty("dvirTimestamp", c.field("dvir-timestamp"));
        o.addProperty("dvirType", type);
        store.save();
        json(c, o);
    }

    private JsonObject report(Call c, S s, String coll) {
        List<Part> files = c.files();
        if (files.isEmpty()) throw new HttpError(400, "The PDF file part is missing");
        Part f = files.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("mediaId", store.addMedia(s.account, f.filename, "application/pdf", f.data).id);
        o.addProperty("fileName", f.filename);
        return store.put(coll, store.newId(), s.account, s.user, o).json;
    }

    private void reportMail(Call c, S s) throws IOException {
        String to = c.q.get("email-address");
        if (to == null || to.trim().isEmpty()) throw new HttpError(400, "email-address is missing");
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("from", str(store.user(s.user), "email"));
        m.addProperty("subject", c.path.startsWith("/api/dvir") ? "DVIR report " + c.q.get("dvir-type") + " " + c.q.get("dvir-timestamp")
                : c.q.get("app-name") + " certified logs " + c.q.get("log-date"));
        m.add("fields", GSON.toJsonTree(c.q));
        m.add("attachments", attachments(c.files()));
        store.mail(m);
        store.save();
        json(c, new JsonObject());
    }

    private static JsonArray attachments(List<Part> files) {
        JsonArray out = new JsonArray();
        for (Part f : files) {
            JsonObject a = new JsonObject();
            a.addProperty("name", f.filename);
            a.addProperty("type", f.type);
            a.addProperty("size", f.data.length);
            a.addProperty("data", Base64.getEncoder().encodeToString(f.data));
            out.add(a);
        }
        return out;
    }

    // ---- FMCSA ----

    /** True when the identifier and registration id are among the account's ELD properties. */
    private boolean registered(S s, String identifier, String registrationId) {
        boolean id = false;
        boolean reg = false;
        for (Store.Rec p : store.recs("account-properties")) {
            if (p.accountId != s.account || str(p.json, "name") == null) continue;
            id |= str(p.json, "name").contains("eld_identifier") && str(p.json, "value").equals(identifier);
            reg |= str(p.json, "name").contains("eld_registration_id") && str(p.json, "value").equals(registrationId);
        }
        return id && reg;
    }

    private void ping(Call c, S s) throws IOException {
        JsonObject o = new JsonObject();
        boolean ok = registered(s, c.q.get("eld-identifier"), c.q.get("eld-registration-id"));
        o.addProperty("status", ok ? "Success" : "InvalidRegistrationData");
        o.addProperty("detail", ok ? "" : "The ELD identifier or registration id is not registered");
        json(c, o);
    }

    private void fmcsaSubmit(Call c, S s) throws IOException {
        JsonObject in;
        try {
            in = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "JSON object expected");
        }
        String identifier = field(in, "eldIdentifier");
        String registrationId = field(in, "eldRegistrationId");
        String fileName = field(in, "eldFilename", "eldFileName", "fileName");
        String content = field(in, "eldFileContent", "fileContent", "content");
        JsonObject result = EldFile.check(fileName, content);
        if (!registered(s, identifier, registrationId)) {
            EldFile.reject(result, "Unknown ELD", "The ELD identifier or registration id is not registered");
        }
        JsonObject m = new JsonObject();
        m.addProperty("to", "FMCSA");
        m.addProperty("subject", "ELD file submission " + fileName);
        m.addProperty("body", field(in, "comment", "outputFileComment"));
        m.addProperty("eldIdentifier", identifier);
        m.addProperty("eldRegistrationId", registrationId);
        m.addProperty("content", content);
        m.add("result", result);
        store.mail(m);
        store.save();
        json(c, result);
    }

    private void fmcsaEmail(Call c, S s) throws IOException {
        Part file = null;
        for (Part p : c.files()) if ("eld-file".equals(p.name)) file = p;
        if (file == null) throw new HttpError(400, "eld-file is missing");
        JsonObject result = EldFile.check(file.filename, new String(file.data, StandardCharsets.US_ASCII));
        if (!registered(s, c.field("eld-identifier"), c.field("eld-registration-id"))) {
            EldFile.reject(result, "Unknown ELD", "The ELD identifier or registration id is not registered");
        }
        JsonObject m = new JsonObject();
        m.addProperty("to", "FMCSA");
        m.addProperty("subject", "ELD output file " + file.filename);
        m.addProperty("body", c.field("email-message"));
        m.addProperty("eldIdentifier", c.field("eld-identifier"));
        m.addProperty("eldRegistrationId", c.field("eld-registration-id"));
        m.add("attachments", attachments(Collections.singletonList(file)));
        m.add("result", result);
        store.mail(m);
        store.save();
        json(c, result);
    }

    /** The value of the first key that matches one of the names, ignoring case and punctuation. */
    private static String field(JsonObject o, String... names) {
        for (String n : names) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(n) && e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsString();
                }
            }
        }
        return null;
    }

    // ---- HTTP plumbing ----

    private static void json(Call c, JsonElement body) throws IOException {
        send(c.ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            Part p = new Part();
            for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-type:")) p.type = h.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attribute(h, "name");
                    p.filename = attribute(h, "filename");
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String a : header.split(";")) {
            String[] kv = a.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) return kv[1].replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
