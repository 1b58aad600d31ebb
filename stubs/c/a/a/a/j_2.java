package c.a.a.a;

import c.a.a.b_2;

// Stand-in (shrunk name kept) for the retry listener of the unidentified CAN-over-IP client.
public class j_2 {
    public void a(b_2 client, int retries) {
    }

    public void a(b_2 client, long delayMs, int retries) {
    }
}
