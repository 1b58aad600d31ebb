package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.dialogs.EditNoteDialog;
import com.solnonia.drivertraq.dialogs.ReassignDrivingTimeDialog;
import com.solnonia.vtlib.provider.VtContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * jobs.md §3.3 "edit note": the note dialogs shown for an event of the driver's log, as their factories create them.
 * The note lands through the app's edit trail: the old row inactive, a new active row with the note.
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
        long id = onDutyEvent();
        DialogFragment dialog = show(EditNoteDialog.newInstance(id));
        // A note of one to three characters is refused with an error and nothing is saved.
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText(" ab ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle();
        assertNotNull("error shown", top().getSupportFragmentManager().findFragmentByTag("ErrorDialog"));
        assertEquals(1, rows("Active"));

        dialog = show(EditNoteDialog.newInstance(id));
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText("  Weigh station check  ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> rows("InactiveChanged") == 1, 30_000);
        assertEquals("Weigh station check", activeNote());
    }

    /** With no co-driver picked ("no driver"), OK of the reassign dialog saves only the note. */
    @Test
    public void reassignDialogSavesNote() throws Exception {
        long id = onDutyEvent();
        DialogFragment dialog = show(ReassignDrivingTimeDialog.factory.newInstance(id));
        ((EditText) dialog.getDialog().findViewById(id("noteET"))).setText("Team relief stop");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> rows("InactiveChanged") == 1, 30_000);
        assertEquals("Team relief stop", activeNote());
    }

    /** The driver goes on duty at a place from the dashboard's duty-status dialog; returns the event's row id. */
    private long onDutyEvent() throws Exception {
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);
        click(flow.find("dutyStatusLL"));
        DialogFragment duty = (DialogFragment) top().getSupportFragmentManager().findFragmentByTag("DutyStatusChangeDialog");
        click(duty.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) duty.getDialog().findViewById(id("locationET"))).setText(PLACE);
        click(duty.getDialog().findViewById(id("changeStatusSaveBtn")));
        flow.runUntil(() -> rows("Active") == 1, 30_000);
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        try (Cursor c = query("Active", "_id")) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private DialogFragment show(DialogFragment dialog) throws Exception {
        dialog.show(top().getSupportFragmentManager(), "NoteDialog");
        flow.idle();
        return dialog;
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
