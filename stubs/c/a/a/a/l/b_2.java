package c.a.a.a.l;

// Stand-in (shrunk name kept) for the alarm states of the unidentified CAN-over-IP client.
public enum b_2 {
    ACTIVE
}
