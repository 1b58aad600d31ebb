package c.a.a.a;

// Stand-in (shrunk name kept) for the result callback of the unidentified CAN-over-IP client.
public abstract class v<T> {
    public abstract void a(Throwable failure, T result);

    public boolean a() {
        return false;
    }
}
