/*
 * Drives the DVIR form editor end to end under Robolectric. Each test logs a driver in first and
 * ends the session afterwards. The test starts an inspection to get a DVIR id and launches the
 * editor activity straight from an intent carrying that id. It then adds an area to the form and a
 * point to that area. Each add goes through the same steps: click the row's add control, type into
 * the text dialog, check the new database row and its index, then wait for the list to show it.
 * The helpers drain the main looper around every click, so work the app posts runs before the next
 * step.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.TextInputDialog;

import com.solnonia.vtlib.form.edit.ManageDvirActivity;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/**
 * Manage a DVIR's forms: nothing in the app opens ManageDvirActivity, so it is started by its
 * intent for the DVIR the driver began; the driver adds an area to the form and a point to that area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class ManageDvirJobTest {

    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        // Stops the server if there is one, then clears process-wide singletons so the next test's
        // application can start.
        PartnerSession.end(driver.server);
    }

    @Test
    public void addAreaAndPoint() throws Exception {
        // The intent returned by the inspection start carries the new DVIR's id; a missing extra
        // gives -1, and the form lookup below would then find nothing.
        long dvirId = DvirJobTest.startInspection(driver, new DvirForm[1]).getLongExtra("dvirId", -1);
        // get(0) takes the first form, so the DVIR must already have at least one form.
        DvirForm form = driver.component.getDvirFormProvider().getFormsByDvirId(dvirId).get(0);
        // The starting area count makes the later checks independent of how many areas the form
        // begins with.
        int areasBefore = form.getAreas().size();
        FragmentActivity screen = Robolectric.buildActivity(ManageDvirActivity.class,
                new Intent().putExtra("dvirId", dvirId)).setup().get();
        ExpandableListView list = (ExpandableListView) DriverSession.find(screen, "expandableList");
        // Waits until the adapter has loaded the existing areas; before that, group(list, 0) could
        // ask for a row that does not exist yet.
        DriverSession.await(() -> list.getExpandableListAdapter().getGroupCount() == areasBefore);

        click(group(list, 0).findViewById(id(screen, "addDvirArea")));
        enter(screen, "Cab interior");
        DvirArea area = driver.component.getDvirManager().getDvirAreaDbHelper().findByFormAndName(form.getId(), "Cab interior");
        assertNotNull(area);
        // Area indexes start at 1, so the new area's index is the old count plus one: with 3 areas
        // it gets index 4.
        assertEquals(areasBefore + 1, area.getIndex());
        DriverSession.await(() -> list.getExpandableListAdapter().getGroupCount() == areasBefore + 1);

        // The new area is the last group; with 0-based positions it sits at position areasBefore.
        click(group(list, areasBefore).findViewById(id(screen, "addDvirPoint")));
        enter(screen, "Mud flaps");
        DvirPoint point = driver.component.getDvirManager().getDvirPointDbHelper().findByAreaAndName(area.getId(), "Mud flaps");
        assertNotNull(point);
        // A point added to a fresh area is its first, with index 1.
        assertEquals(1, point.getIndex());
        DriverSession.await(() -> list.getExpandableListAdapter().getChildrenCount(areasBefore) == 1);
    }

    // Asks the adapter for a freshly built, collapsed row view (no view to reuse), not the row
    // drawn on screen; its buttons still run their click listeners.
    private static View group(ExpandableListView list, int position) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getGroupView(position, false, null, list);
    }

    /** Types the name into the text dialog the screen shows and presses OK. */
    private static void enter(FragmentActivity screen, String text) {
        // Takes the first added TextInputDialog among the activity's fragments.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextInputDialog && f.isAdded()) {
                AlertDialog dialog = (AlertDialog) ((TextInputDialog) f).getDialog();
                ((EditText) dialog.findViewById(id(screen, "edit_text"))).setText(text);
                click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                idle();
                return;
            }
        }
        // Reached only when no such dialog is showing, which fails the test.
        throw new AssertionError("no text dialog");
    }

    private static int id(FragmentActivity screen, String name) {
        // getIdentifier returns 0 for an unknown name; findViewById(0) then gives null, and the
        // click fails with a NullPointerException.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static void click(View view) {
        // Idling before the click lets pending posts settle; idling after lets the click's own
        // work run.
        idle();
        view.performClick();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by one second and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
