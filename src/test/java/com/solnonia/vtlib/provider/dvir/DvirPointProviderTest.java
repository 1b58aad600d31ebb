/*
 * Saves two inspections of the same form, area and point on truck 7, one on Monday and one on
 * Wednesday, each answering Brakes as defective with a comment naming the day. It then asks for
 * the answer that came before an unsaved Tuesday point. The expected result is Monday's answer:
 * the latest one earlier than the point, not the latest overall and not the nearer Wednesday one
 * that comes after it.
 */
package com.solnonia.vtlib.provider.dvir;

import static org.junit.Assert.assertEquals;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.util.DvirManager;

import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The defect carried over to a new inspection: the last answer given to the same point before it. */
@RunWith(RobolectricTestRunner.class)
public class DvirPointProviderTest {

    /**
     * The equipment id shared by every saved form and by the lookup, so all three belong to the
     * same truck.
     */
    private static final long TRUCK = 7;

    @org.junit.After
    public void reset() throws Exception {
        jobs.PartnerSession.reset();
    }

    @Test
    public void previousPointIsTheLatestAnswerBeforeThePoint() {
        DvirManager dvirs = ((VtApplication) RuntimeEnvironment.getApplication()).getAppComponent().getDvirManager();
        DateTime monday = new DateTime(2026, 3, 2, 8, 0);
        save(dvirs, monday, "Monday");
        // Wednesday is later than the Tuesday point, so a lookup that took the newest saved answer
        // would return it instead of Monday.
        save(dvirs, monday.plusDays(2), "Wednesday");

        // The Tuesday point has the same name and value as the saved ones but no comment, so a
        // non-null comment in the result can only come from a saved row.
        DvirPoint tuesday = point(monday.plusDays(1), null);
        DvirPoint previous = dvirs.getDvirPointDbHelper().findPreviousPoint(tuesday, "Cab", TRUCK);

        assertEquals("Monday", previous.getComment());
        // The timestamp check confirms that the whole row came from Monday, not just the comment.
        assertEquals(monday, previous.getTimestamp());
    }

    /**
     * Each call stores a separate form tree of one "Tractor" form with one "Cab" area holding one
     * point, all passed to insert2 together.
     */
    private static void save(DvirManager dvirs, DateTime time, String comment) {
        DvirArea area = new DvirArea();
        area.setName("Cab");
        area.setDvirPoints(Collections.singletonList(point(time, comment)));
        DvirForm form = new DvirForm();
        form.setName("Tractor");
        form.setEquipmentId(TRUCK);
        form.setAreas(Collections.singletonList(area));
        dvirs.getDvirFormDbHelper().insert2(form);
    }

    private static DvirPoint point(DateTime time, String comment) {
        DvirPoint point = new DvirPoint();
        point.setName("Brakes");
        point.setValue(TriStateValue.DEFECTIVE);
        point.setComment(comment);
        point.setTimestamp(time);
        return point;
    }
}
