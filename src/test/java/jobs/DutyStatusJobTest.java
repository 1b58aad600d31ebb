/*
 * Drives a duty status change through the app's own screens and checks the result. The driver logs
 * in through the launcher; a click on the HOS tile opens the change dialog, where On Duty is
 * chosen, a location typed and the form saved. The test then waits for three results: the new
 * driver_history row in the provider, the redone HOS calculation and the tile's text. The same
 * dialog is then reopened to start a break with its alarm switch left off. Each test starts its
 * own server in @Before and stops it in @After.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.provider.VtContract;

import org.joda.time.DateTime;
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
 * Duty status change as the driver makes it: logged in through the launcher, the HOS tile's duty status opens
 * the change dialog, On Duty is picked, a location typed and saved; the new driver_history row lands in the
 * provider, the HOS calculation is redone with it and the tile shows the status. Then On break from the same dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class DutyStatusJobTest {

    // Set by @Before and stopped by @After, so each test gets a fresh server instance.
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Returns true when driver_history holds at least one OnDuty row, however many there are, and
    // false on an empty result. try-with-resources closes the cursor on either path.
    private static boolean hasOnDutyRow(Application app) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), null,
                "event_type=?", new String[]{"OnDuty"}, null)) {
            return c.moveToFirst();
        }
    }

    @Test
    public void changeDutyStatusToOnDuty() throws Exception {
        // The home screen fills in after login, so the test polls up to 60 seconds for the duty
        // status tile before it clicks it.
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);

        flow.find("dutyStatusLL").performClick();
        flow.idle();
        // idle() lets the dialog's fragment transaction commit before the lookup by tag on the top
        // activity. Without it the lookup returns null and the assert below fails.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("DutyStatusChangeDialog");
        assertNotNull("duty status dialog", dialog);
        View form = dialog.getDialog().getWindow().getDecorView();
        form.findViewById(id(app, "onDutyEventCv")).performClick();
        ((EditText) form.findViewById(id(app, "locationET"))).setText("Springfield yard");
        // Taken just before the save, as a lower bound for the algorithm's current time checked
        // below.
        long before = System.currentTimeMillis();
        form.findViewById(id(app, "changeStatusSaveBtn")).performClick();

        // Waits for both the stored row and the recalculated algorithm. The row can land before
        // the HOS recalculation finishes, so waiting on only one of them would race. The condition
        // expects the saved event to appear as the algorithm's first history entry.
        flow.runUntil(() -> hasOnDutyRow(app) && VtApplication.Companion.getInstance().getAppComponent()
                .getApplicationState().requireForegroundSession().getHosAlgUpdateManager().getHosAlgorithm()
                .getFirstHistory().getEventType() == EventType.OnDuty, 30_000);
        // Reads the location column of the OnDuty row, taking only the first match, and checks it
        // against the typed text.
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(),
                new String[]{"location"}, "event_type=?", new String[]{"OnDuty"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Springfield yard", c.getString(0));
        }
        IHosAlgorithm alg = VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .requireForegroundSession().getHosAlgUpdateManager().getHosAlgorithm();
        // A current time at or after the save shows the algorithm was rebuilt after the change and
        // is not an earlier result.
        assertTrue(alg.getCurrentTime().getMillis() >= before);
        // On duty now: the 14-hour window runs, nothing of the 10-hour rest is left to count.
        assertEquals(org.joda.time.Duration.ZERO, alg.getCurrentSpan(DateTime.now()).getUsed());
        // The tile's text is polled on its own because the UI refresh can come after the algorithm
        // update.
        flow.runUntil(() -> "On Duty".equals(((TextView) flow.find("dutyStatusTV")).getText().toString()), 30_000);

        // On break from the same dialog, its alarm left off: the break starts and its alarm stays off.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700)); // past the click debouncer
        // The dialog is opened a second time from the same tile, then found again by its tag.
        flow.find("dutyStatusLL").performClick();
        flow.idle();
        View breakForm = ((DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("DutyStatusChangeDialog")).getDialog().getWindow().getDecorView();
        breakForm.findViewById(id(app, "startBreakCv")).performClick();
        // The switch is checked right after Start break is picked and before the save, so the test
        // covers the dialog's default state.
        assertFalse(((Switch) breakForm.findViewById(id(app, "alarmSwitch"))).isChecked());
        breakForm.findViewById(id(app, "changeStatusSaveBtn")).performClick();
        // A break counts as a generic off-duty type, so the wait checks that category rather than
        // one exact event type.
        flow.runUntil(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState().requireForegroundSession()
                .getHosAlgUpdateManager().getHosAlgorithm().getFirstHistory().getEventType().isGenericOffDutyType(), 30_000);
        // Checked after the save has gone through, so the stored preference matches the switch
        // that was left off.
        assertFalse("break alarm off", VtApplication.Companion.getInstance().getAppComponent().getApplicationState()
                .requireForegroundSession().getUserPreferenceUtil().isStartBreakAlarmEnabled());
    }

    // Resolves a view id by its resource name at run time. getIdentifier returns 0 for an unknown
    // name, and the findViewById and performClick chain then fails with a NullPointerException.
    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
