package c.a.a.a;

import org.joda.time.DateTime;

// Stand-in (shrunk name kept) for a reading of the unidentified CAN-over-IP client: its time and value.
public class t {
    private final DateTime time;
    private final Double value;

    public t(DateTime time, Double value) {
        this.time = time;
        this.value = value;
    }

    public DateTime a() {
        return time;
    }

    public Double b() {
        return value;
    }
}
