package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ConfirmationDialog;
import app.request.ServerRequestType;

import com.solnonia.drivertraq.viewlog.ViewLogActivity;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;

import org.joda.time.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StubServer;
import start.StartApp;

/**
 * The "edit note" job and the hand-over of driving time, from the menu of a record in the day view. The note lands
 * through the app's edit trail: the old row inactive, a new active row with the note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class HistoryNoteJobTest {

    private static final String PLACE = "Ogdenville scales";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AppFlow flow;

    @Before
    public void login() throws Exception {
        server = AppFlow.startServer();
        AppFlow.noClickYet();
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
    }

    @After
    public void stopServer() throws Exception {
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        server.stop();
        PartnerSession.reset();
    }

    @Test
    public void editNote() throws Exception {
        onDutyEvent();
        dayView(0);
        assertFalse("no hand-over of on-duty time", eventMenu().getMenu().findItem(id("eventReassign")).isEnabled());
        // A note of one to three characters is refused with an error and nothing is saved.
        DialogFragment dialog = fromEventMenu("eventNote", "EditNoteDialog");
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText(" ab ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle();
        DialogFragment error = (DialogFragment) top().getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        assertTrue("says the note is too short", ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString().contains("too short"));
        assertEquals(1, rows("Active"));

        dialog = fromEventMenu("eventNote", "EditNoteDialog");
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText("  Weigh station check  ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> rows("InactiveChanged") == 1, 30_000);
        assertEquals("Weigh station check", activeNote());
        listed("Active");
    }

    /** The event's edit dialog from its menu saves the changed note through the same edit trail. */
    @Test
    public void editEventDialog() throws Exception {
        onDutyEvent();
        dayView(0);
        DialogFragment dialog = fromEventMenu("eventModify", "HistoryChangeDialog");
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText("Scale closed");
        click(dialog.getDialog().findViewById(id("PositiveBtn")));
        flow.runUntil(() -> rows("InactiveChanged") == 1, 30_000);
        assertEquals("Scale closed", activeNote());
        listed("Active");
    }

    /** Driving that names a co-driver, picked in the day view, is handed to the co-driver with a note. */
    @Test
    public void reassignDrivingToCoDriver() throws Exception {
        HistorySuggestionsJobTest.propose(DateTime.now().minusDays(1).withTimeAtStartOfDay().plusHours(10), PLACE, 201, "Driving", "Auto",
                "Active", "coDriverUserIds", "202", "coDriverUsernames", "driver2@demo");
        VtApplication.Companion.getInstance().getAppComponent().getSyncRequestManager().requestDriverHistory(
                ServerRequestType.INCREMENTAL_SYNC, VtApplication.Companion.getUserSessionManager(app).getForegroundSession());
        flow.runUntil(() -> rows("Active") == 1, 60_000);
        dayView(1);
        DialogFragment dialog = fromEventMenu("eventReassign", "ReassignDrivingTimeDialog");
        ((Spinner) dialog.getDialog().findViewById(id("co_drivers"))).setSelection(1);
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText("Team relief stop");
        click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        for (Fragment f : top().getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialog) ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        flow.runUntil(() -> rows("InactiveChangeRequested") == 1, 30_000);
        try (Cursor c = query("InactiveChangeRequested", "user_id")) {
            c.moveToFirst();
            assertEquals("the co-driver's record now", 202, c.getLong(0));
        }
        listed("InactiveChanged");
    }

    /** The driver goes on duty at a place from the dashboard's duty-status dialog. */
    private void onDutyEvent() throws Exception {
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);
        click(flow.find("dutyStatusLL"));
        DialogFragment duty = (DialogFragment) top().getSupportFragmentManager().findFragmentByTag("DutyStatusChangeDialog");
        click(duty.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) duty.getDialog().findViewById(id("locationET"))).setText(PLACE);
        click(duty.getDialog().findViewById(id("changeStatusSaveBtn")));
        flow.runUntil(() -> rows("Active") == 1, 30_000);
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
    }

    /** The day view of the day so many days back, opened from its card. */
    private void dayView(int daysBack) throws Exception {
        // The day view shows the HOS calculation, which takes a stored record on its own thread.
        flow.runUntil(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState().requireForegroundSession()
                .getHosAlgorithm().getHistory().stream().anyMatch(h -> PLACE.equals(h.getLocation())), 30_000);
        DailyLogJobTest.card(flow, daysBack).findViewById(id("driverLogViewBtn")).performClick();
        flow.runUntil(() -> flow.top() instanceof ViewLogActivity && flow.shown("viewLogRecordList"), 20_000);
    }

    /** The menu of the day view's record at the test's place, as the driver opens it on the record. */
    private PopupMenu eventMenu() {
        ExpandableListView records = (ExpandableListView) flow.find("viewLogRecordList");
        int row = -1;
        for (int i = 0; i < records.getExpandableListAdapter().getGroupCount(); i++) {
            row = PLACE.equals(((IDriverHistory) records.getExpandableListAdapter().getGroup(i)).getLocation()) ? i : row;
        }
        click(records.getExpandableListAdapter().getChildView(row, 0, true, null, records).findViewById(id("viewLogRecordOverflowMenuBtn")));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The day view, left open, comes to list the record at the test's place that has the status (by its row id). */
    private void listed(String status) throws Exception {
        ExpandableListAdapter records = ((ExpandableListView) flow.find("viewLogRecordList")).getExpandableListAdapter();
        flow.runUntil(() -> {
            try (Cursor c = query(status, "_id")) {
                c.moveToFirst();
                boolean listed = false;
                for (int i = 0; i < records.getGroupCount(); i++) listed |= records.getGroupId(i) == c.getLong(0);
                return listed;
            }
        }, 30_000);
    }

    private DialogFragment fromEventMenu(String item, String tag) {
        PopupMenu menu = eventMenu();
        MenuItem picked = menu.getMenu().findItem(id(item));
        assertTrue(item + " offered", picked.isEnabled());
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(picked);
        flow.idle();
        return (DialogFragment) top().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private FragmentActivity top() {
        return (FragmentActivity) flow.top();
    }

    private String activeNote() {
        try (Cursor c = query("Active", "note")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int rows(String status) {
        try (Cursor c = query(status, "_id")) {
            return c.getCount();
        }
    }

    private Cursor query(String status, String column) {
        return app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{column},
                "location=? AND record_status=?", new String[]{PLACE, status}, null);
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        view.performClick();
        flow.idle();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
