/*
 * Keeps the whole server state in memory: accounts, users, records of each collection with their
 * account, owner and change stamp, media bytes as Base64, outgoing mail and login sessions. load
 * reads a saved state file when one exists. Otherwise it seeds from the data file: it sets the
 * next id past every seeded id, splits account properties into account-properties records, adds an
 * RSA key and self-signed certificate to each account that lacks one, and saves. Every put or
 * touch takes a fresh, strictly increasing change stamp. save writes a temporary file and moves it
 * over the state file. Only records and outbox lock the store themselves; StubServer takes the
 * lock around each request.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the back end's database: accounts and users from the data file, the objects the app
 * uploads, media files, sent mail and sessions. Optionally saved to a JSON state file.
 */
public final class Store {

    /** One stored object of a collection; json is what the app reads back. */
    public static final class Rec {
        String coll;
        long id;
        long accountId;
        long userId;
        long changed;
        JsonObject json;
    }

    static final class Media {
        long id;
        long accountId;
        String name;
        String type;
        String data;
    }

    private static final class State {
        long nextId = 1000;
        long lastStamp;
        String eula = "";
        JsonObject permissionBits = new JsonObject();
        List<JsonObject> accounts = new ArrayList<>();
        List<JsonObject> users = new ArrayList<>();
        List<Rec> records = new ArrayList<>();
        List<Media> media = new ArrayList<>();
        List<JsonObject> outbox = new ArrayList<>();
        Map<String, JsonObject> sessions = new HashMap<>();
    }

    static final String PRIVATE_KEY = "hos.eld.reseller.private.key";
    static final String CERTIFICATE = "hos.eld.reseller.certificate";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_NO_COLON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]xx");
    static final SecureRandom RANDOM = new SecureRandom();

    private final State st;
    private final File stateFile;

    private Store(State st, File stateFile) {
        this.st = st;
        this.stateFile = stateFile;
    }

    /** Reads the state file when it exists, otherwise builds the state from the data file. */
    static Store load(File dataFile, File stateFile) throws IOException {
        if (stateFile != null && stateFile.exists()) {
            return new Store(GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class), stateFile);
        }
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Store s = new Store(new State(), stateFile);
        s.seed(data);
        s.save();
        return s;
    }

    private void seed(JsonObject data) {
        st.eula = str(data, "eula");
        if (data.has("permissionBits")) st.permissionBits = data.getAsJsonObject("permissionBits");
        long max = 0;
        String[][] seeds = {{"terminals", "terminals"}, {"assets", "assets"}, {"dvirForms", "dvir-form"},
                {"jobSites", "jobsites"}, {"workOrders", "workorders"}, {"userPreferences", "user-preferences"}, {"accounts", null}, {"users", null}};
        for (String[] seed : seeds) {
            for (JsonElement e : arr(data, seed[0])) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        }
        st.nextId = Math.max(1000, max + 1);
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("lastChangedDate", iso(nextStamp()));
            st.users.add(u);
        }
        for (JsonElement e : arr(data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            st.accounts.add(a);
            JsonObject props = a.has("properties") ? a.getAsJsonObject("properties") : new JsonObject();
            a.remove("properties");
            if (!props.has(PRIVATE_KEY)) addResellerKeys(props, str(a, "name"));
            for (Map.Entry<String, JsonElement> p : props.entrySet()) {
                JsonObject prop = new JsonObject();
                prop.addProperty("name", p.getKey());
                prop.addProperty("value", p.getValue().getAsString());
                put("account-properties", newId(), num(a, "id"), 0, prop);
            }
        }
        for (String[] seed : seeds) {
            if (seed[1] == null) continue;
            for (JsonElement e : arr(data, seed[0])) {
                JsonObject o = e.getAsJsonObject();
                put(seed[1], num(o, "id"), num(o, "accountId"), num(o, "userId"), o);
            }
        }
    }

    /** Makes the reseller key pair and a self-signed certificate for it, both as PEM text. */
    private static void addResellerKeys(JsonObject props, String name) {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, RANDOM);
            KeyPair kp = gen.generateKeyPair();
            props.addProperty(PRIVATE_KEY, pem("PRIVATE KEY", kp.getPrivate().getEncoded()));
            props.addProperty(CERTIFICATE, pem("CERTIFICATE", selfSignedCertificate(kp, name)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the reseller key", e);
        }
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static byte[] selfSignedCertificate(KeyPair kp, String cn) throws Exception {
        byte[] sha256Rsa = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}), new byte[]{5, 0});
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        byte[] validity = der(0x30, der(0x17, utc.format(now).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(now.plusYears(20)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, new BigInteger(62, RANDOM).add(BigInteger.ONE).toByteArray()),
                sha256Rsa, name, validity, name, kp.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(kp.getPrivate());
        signer.update(tbs);
        byte[] sig = signer.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        return der(0x30, tbs, sha256Rsa, der(0x03, bits));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = body.size();
        if (n < 128) {
            out.write(n);
        } else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - skip));
            out.write(len, skip, len.length - skip);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    synchronized void save() {
        if (stateFile == null) return;
        try {
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(st).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + stateFile, e);
        }
    }

    long newId() {
        return st.nextId++;
    }

    /** Change stamps strictly increase, so "changed since" never hands an object back twice. */
    long nextStamp() {
        st.lastStamp = Math.max(System.currentTimeMillis(), st.lastStamp + 1);
        return st.lastStamp;
    }

    Rec put(String coll, long id, long accountId, long userId, JsonObject json) {
        Rec r = new Rec();
        r.coll = coll;
        r.id = id;
        r.accountId = accountId;
        r.userId = userId;
        st.records.add(r);
        touch(r, json);
        return r;
    }

    void touch(Rec r, JsonObject json) {
        r.changed = nextStamp();
        json.addProperty("id", r.id);
        json.addProperty("lastChangedDate", iso(r.changed));
        r.json = json;
    }

    List<Rec> recs(String coll) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : st.records) if (r.coll.equals(coll)) out.add(r);
        return out;
    }

    Rec rec(String coll, long id) {
        for (Rec r : st.records) if (r.coll.equals(coll) && r.id == id) return r;
        return null;
    }

    void remove(Rec r) {
        st.records.remove(r);
    }

    JsonObject account(long id) {
        for (JsonObject a : st.accounts) if (num(a, "id") == id) return a;
        return null;
    }

    List<JsonObject> accounts() {
        return st.accounts;
    }

    JsonObject user(long id) {
        for (JsonObject u : st.users) if (num(u, "id") == id) return u;
        return null;
    }

    List<JsonObject> users() {
        return st.users;
    }

    JsonObject userByLogin(String login) {
        for (JsonObject u : st.users) {
            if (login.equalsIgnoreCase(str(u, "login")) || login.equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    void addUser(JsonObject u) {
        u.addProperty("lastChangedDate", iso(nextStamp()));
        st.users.add(u);
    }

    String eula() {
        return st.eula;
    }

    long permissionBitmap(JsonObject user) {
        long bits = 0;
        for (JsonElement p : arr(user, "permissions")) {
            JsonElement bit = st.permissionBits.get(p.getAsString());
            if (bit != null) bits |= 1L << bit.getAsInt();
        }
        return bits;
    }

    Map<String, JsonObject> sessions() {
        return st.sessions;
    }

    Media addMedia(long accountId, String name, String type, byte[] data) {
        Media m = new Media();
        m.id = newId();
        m.accountId = accountId;
        m.name = name;
        m.type = type;
        m.data = Base64.getEncoder().encodeToString(data);
        st.media.add(m);
        return m;
    }

    Media media(long id) {
        for (Media m : st.media) if (m.id == id) return m;
        return null;
    }

    void mail(JsonObject message) {
        message.addProperty("time", iso(System.currentTimeMillis()));
        st.outbox.add(message);
    }

    /** Copies of the stored objects of a collection (e.g. "driver-history"), for tests. */
    public synchronized List<JsonObject> records(String coll) {
        List<JsonObject> out = new ArrayList<>();
        for (Rec r : recs(coll)) out.add(r.json.deepCopy());
        return out;
    }

    /** Copies of the mail the server would have sent, oldest first. */
    public synchronized List<JsonObject> outbox() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.outbox) out.add(m.deepCopy());
        return out;
    }

    static String iso(long millis) {
        return ISO.format(java.time.Instant.ofEpochMilli(millis));
    }

    /** Epoch millis of an ISO date-time or date, or Long.MIN_VALUE when it is not one. */
    static long millis(String v) {
        if (v == null || v.trim().isEmpty()) return Long.MIN_VALUE;
        String t = v.trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return OffsetDateTime.parse(t, ISO_NO_COLON).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(t.substring(0, Math.min(10, t.length()))).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        return Long.MIN_VALUE;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
