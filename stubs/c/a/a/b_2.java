package c.a.a;

import c.a.a.a.j_2;
import c.a.a.a.o;
import c.a.a.a.s;
import c.a.a.a.v;
import java.io.IOException;
import java.util.Set;
import org.joda.time.DateTime;
import org.json.JSONException;

// Stand-in for the client of an unidentified CAN-over-IP library, known only by its shrunk name.
// No device is reached: every request answers its callback with a failure.
public class b_2 {
    private final String host;

    public b_2(String host) {
        this.host = host;
    }

    private <T> void fail(v<T> callback) {
        callback.a(new IOException("no CAN-over-IP client for " + host), null);
    }

    public void a(c.a.a.a.l.a_2 bus, c.a.a.a.l.b_2 state, String address, int count, v<Void> callback) throws JSONException {
        fail(callback);
    }

    public void a(o listener) {
    }

    public void a(int timeoutMs, j_2 listener) {
    }

    public void a(DateTime time, v<DateTime> callback) {
        fail(callback);
    }

    public void a(String field, int mode, v<Void> callback) {
        fail(callback);
    }

    public void a(String field, s subscriber) {
    }

    public void a(v<Set<String>> callback) {
        fail(callback);
    }

    public void a(c.a.a.a.l.a_2 bus, v<Set<String>> callback) {
        fail(callback);
    }

    public void a(String address, String field, v<String> callback) {
        fail(callback);
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
