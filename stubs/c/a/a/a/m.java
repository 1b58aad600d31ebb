package c.a.a.a;

// Stand-in (shrunk name kept) for a fault-code event of the unidentified CAN-over-IP client.
public class m {
    private final Object code;

    public m(Object code) {
        this.code = code;
    }

    public m a() {
        return this;
    }

    public Object b() {
        return code;
    }
}
