package c.a.a.a;

// Stand-in (shrunk name kept) for the fault-code listener of the unidentified CAN-over-IP client.
public abstract class o {
    public abstract void a(m event);
}
