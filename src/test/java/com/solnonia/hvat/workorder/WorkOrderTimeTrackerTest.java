/*
 * Tests WorkOrderTimeTracker's check-in, check-out and finish against the app's work order
 * provider, under a fixed Joda clock. Each test saves a new order for user 201 and pins the clock
 * at NINE, then moves it with at() between tracker calls. stored() reads the saved row back to
 * check total time, start and stop times, state and completion.
 */
package com.solnonia.hvat.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Check-in/out intervals and the work order's running total, start, stop and completion, on the app's provider. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTimeTrackerTest {
    /**
     * A reference instant in the default time zone; the tests check only offsets from it.
     */
    private static final DateTime NINE = new DateTime(2030, 1, 1, 9, 0);

    private WorkOrderTimeTracker tracker;
    private WorkOrderProvider workOrders;
    private WorkOrder order;

    @Before
    public void setUp() {
        VtApplication app = (VtApplication) RuntimeEnvironment.getApplication();
        tracker = app.getAppComponent().getWorkOrderTimeTracker();
        workOrders = app.getAppComponent().getWorkOrderProvider();
        order = new WorkOrder();
        order.setDescription("pour slab");
        order.setUserServerId(201L);
        workOrders.save(order);
        // From here on the Joda clock returns exactly NINE until at() moves it.
        at(NINE);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the system clock back so later tests see real time again.
        DateTimeUtils.setCurrentMillisSystem();
        jobs.PartnerSession.reset();
    }

    private static void at(DateTime time) {
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    }

    /**
     * Reads what the provider holds for the order's id, so the assertions see what the tracker
     * saved.
     */
    private WorkOrder stored() {
        return workOrders.findById(order.getId());
    }

    @Test
    public void checkOutAddsTheIntervalToTheTotalAndStopsTheOrder() {
        tracker.checkIn(order, "driver1@demo");
        assertTrue(tracker.isCheckedIn(order));
        assertEquals(order.getId(), tracker.getActiveWorkOrder().getId());

        at(NINE.plusMinutes(90));
        tracker.checkOut(order);

        WorkOrder saved = stored();
        assertFalse(tracker.isCheckedIn(saved));
        assertNull(tracker.getActiveWorkOrder());
        // Checked in at 9:00 and out at 10:30, which makes 90 minutes.
        assertEquals(Duration.standardMinutes(90), saved.getTotalTimeWorked());
        assertEquals(NINE.getMillis(), saved.getActualStartTime().getMillis());
        assertEquals(NINE.plusMinutes(90).getMillis(), saved.getActualStopTime().getMillis());
        // Checking out leaves the saved row in RestState.DIRTY.
        assertEquals(RestState.DIRTY, saved.getRestState());
    }

    @Test
    public void laterCheckInsKeepTheFirstStartAndAddUp() {
        tracker.checkIn(order, "driver1@demo");
        at(NINE.plusMinutes(60));
        tracker.checkOut(order);
        at(NINE.plusMinutes(120));
        tracker.checkIn(order, "driver1@demo");
        at(NINE.plusMinutes(135));

        // The start stays at 9:00 even though the second check-in happened at 11:00.
        assertEquals(NINE.getMillis(), stored().getActualStartTime().getMillis());
        // 60 minutes saved for 9:00 to 10:00, plus 15 from the interval opened at 11:00 and still
        // open at 11:15, so getTimeWorked counts an open interval up to the current time.
        assertEquals("stored hour plus the open quarter", Duration.standardMinutes(75), tracker.getTimeWorked(order));
        // The latest interval is the one opened at 11:00.
        assertEquals(NINE.plusMinutes(120).getMillis(), tracker.getLastCheckInOut(order).getCheckInTime().getMillis());
    }

    @Test
    public void finishingWhileCheckedInClosesTheIntervalAndCompletes() {
        tracker.checkIn(order, "driver1@demo");
        at(NINE.plusMinutes(30));
        // Finishing while checked in at 9:30 also closes the open interval, giving 30 minutes.
        tracker.finishWorkOrder(order);

        WorkOrder saved = stored();
        assertFalse(tracker.isCheckedIn(saved));
        assertEquals(Duration.standardMinutes(30), saved.getTotalTimeWorked());
        assertTrue(saved.isCompleted());
        // The completed order no longer shows among user 201's incomplete orders.
        assertTrue(workOrders.findIncompleteByUserId(201L).isEmpty());
    }
}
