package c.a.a.a.l;

// Stand-in (shrunk name kept) for the CAN buses of the unidentified CAN-over-IP client.
public enum a_2 {
    CAN0
}
