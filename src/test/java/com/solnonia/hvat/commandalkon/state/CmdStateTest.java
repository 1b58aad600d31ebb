package com.solnonia.hvat.commandalkon.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ready-mix delivery cycle: states follow in delivery order, a new load starts after IYD, OSV leads to DLI. */
public class CmdStateTest {

    @Test
    public void aDeliveryRunsInOrderFromLoginToTheYard() {
        CmdState[] order = {CmdState.DLI, CmdState.ISV, CmdState.LDS, CmdState.TJB, CmdState.AJB,
                CmdState.POU, CmdState.WSH, CmdState.TPL, CmdState.IYD};
        for (int i = 0; i + 1 < order.length; i++) {
            assertEquals(order[i] + " is followed by " + order[i + 1], order[i + 1], order[i].getNextState());
        }
    }

    @Test
    public void afterTheYardTheNextLoadStarts() {
        assertEquals(CmdState.LDS, CmdState.IYD.getNextState());
    }

    @Test
    public void outOfServiceLeadsToLoggedIn() {
        assertEquals(CmdState.DLI, CmdState.OSV.getNextState());
    }
}
