package c.a.a.a;

// Stand-in (shrunk name kept) for a signal of the unidentified CAN-over-IP client: a reading and its kind.
public class q {
    private final t reading;
    private final c.a.a.a.k.a_2 kind;

    public q(t reading, c.a.a.a.k.a_2 kind) {
        this.reading = reading;
        this.kind = kind;
    }

    public t a() {
        return reading;
    }

    public c.a.a.a.k.a_2 b() {
        return kind;
    }
}
