package c.a.a.a.k;

// Stand-in (shrunk name kept) for the signal kinds of the unidentified CAN-over-IP client.
public enum a_2 {
    SUBSCRIPTION
}
