/*
 * A Robolectric test that performs part of an inspection on the inspection screen and checks what
 * is stored. It starts an inspection through DvirJobTest.startInspection, opens the returned
 * intent in an AppFlow and waits for the area list to fill. It then taps the point editors, picks
 * a severity and enters a note, and reads both points back through DvirUtil. The id helper
 * resolves view ids by name from the top activity; DvirHistoryJobTest also uses it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.DvirPointSeverity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** Performing an inspection: the driver marks the points of an area on the inspection screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirPerformJobTest {

    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        PartnerSession.end(driver.server);
    }

    /**
     * In the first area the driver passes the first point, marks the second defective with a major severity and a
     * note: the point rows hold these answers, a passed point has no severity.
     */
    @Test
    public void markPointsOfAnArea() throws Exception {
        // startInspection writes the chosen form into the array's only slot; this test passes a
        // throwaway array because it does not need the form.
        Intent perform = DvirJobTest.startInspection(driver, new DvirForm[1]);
        AppFlow flow = new AppFlow();
        flow.open(perform);
        ExpandableListView areas = (ExpandableListView) flow.find("expandableAreaListView");
        // The area adapter fills after the screen opens, so the test polls for up to 30 s for at
        // least one group before reading it.
        flow.runUntil(() -> areas.getExpandableListAdapter().getGroupCount() > 0, 30_000);
        ExpandableListAdapter adapter = areas.getExpandableListAdapter();
        areas.expandGroup(0);
        flow.idle();
        DvirArea area = (DvirArea) adapter.getGroup(0);
        // The first area must hold at least two points, because the test reads children 0 and 1.
        DvirPoint first = (DvirPoint) adapter.getChild(0, 0);
        DvirPoint second = (DvirPoint) adapter.getChild(0, 1);

        // A null convertView makes the adapter build a fresh row bound to the point, so clicks on
        // its editor change that point.
        View row = adapter.getChildView(0, 0, false, null, areas);
        row.findViewById(id(flow, "editor")).performClick(); // neutral -> passed
        // The row is rebuilt for the second point; its editor is clicked twice to step the value
        // through passed to defective.
        row = adapter.getChildView(0, 1, false, null, areas);
        row.findViewById(id(flow, "editor")).performClick(); // neutral -> passed
        row.findViewById(id(flow, "editor")).performClick(); // passed -> defective
        flow.idle();
        Spinner severity = row.findViewById(id(flow, "spnSeverity"));
        // Index 1 of the severity spinner is the choice the assertions below expect to be MAJOR.
        severity.setSelection(1);
        flow.idle();
        row.findViewById(id(flow, "btnComments")).performClick();
        flow.runUntil(() -> flow.shown("image_report_message"), 10_000);
        ((EditText) flow.find("image_report_message")).setText("Left tail light cracked");
        flow.find("adddvirCommentOk").performClick();
        // Waiting until the area list is shown again means the comment dialog has closed before
        // the points are read back.
        flow.runUntil(() -> flow.shown("expandableAreaListView"), 10_000);

        // The points are fetched again by id instead of reusing the adapter's objects, so the
        // assertions check the stored state.
        DvirPoint passed = driver.component.getDvirUtil().getDvirPoint(first.getId());
        DvirPoint defect = driver.component.getDvirUtil().getDvirPoint(second.getId());
        assertEquals(area.getId(), defect.getDvirAreaId());
        assertEquals(TriStateValue.PASSED, passed.getValue());
        assertNull(passed.getSeverity());
        assertEquals(TriStateValue.DEFECTIVE, defect.getValue());
        assertEquals(DvirPointSeverity.MAJOR, defect.getSeverity());
        assertEquals("Left tail light cracked", defect.getComment());
    }

    // getIdentifier returns 0 when no id has this name, so a misspelt name fails only when the
    // view lookup finds nothing.
    static int id(AppFlow flow, String name) {
        return flow.top().getResources().getIdentifier(name, "id", flow.top().getPackageName());
    }
}
