package c.a.a.a;

// Stand-in (shrunk name kept) for a vehicle-data subscriber of the unidentified CAN-over-IP client.
public abstract class s {
    public abstract void a(q signal);

    public boolean a() {
        return false;
    }
}
