/*
 * Tests the roadside inspection flow for a driver who has logged in to the home screen. Tapping
 * the dashboard's first button opens the inspection start screen and sets the device's roadside
 * mode. From there the log screen for today opens; the test checks the date, the driver, the
 * record rows and the arrow buttons, then steps one day back. Pressing back twice brings up the
 * driver authentication dialog. A wrong password leaves the device in roadside mode; the right
 * password returns to the home screen and clears it. Every click is spaced by 700 ms of
 * main-looper time.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.logreview.RoadsideInspectionActivity;
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.TimeFormatter;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Job 3.8, roadside inspection: from the HOS tile the driver opens the inspection start screen (the device enters
 * roadside mode), starts the officer-facing log screen of today and steps to the day before; leaving the mode takes
 * the driver's password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class RoadsideInspectionJobTest {

    private StubServer server;
    // Set by the test; text() reads views through it.
    private AppFlow flow;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
        AppFlow.noClickYet();
    }

    @After
    public void stopServer() throws Exception {
        PartnerSession.end(server);
    }

    @Test
    public void inspectionShowsTheLogsToTheOfficerUntilTheDriverSignsBackIn() throws Exception {
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        VtDevicePreferences prefs = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        // The device must not be in roadside mode before the test.
        assertFalse(prefs.isRoadsideInspectionMode());

        // The dashboard button is found by its view tag in the top activity's window.
        click(flow.top().getWindow().getDecorView().findViewWithTag("main_dashboard_btn1_tag"));
        // Polls until the start screen is on top and its start button is shown, for up to 20
        // seconds.
        flow.runUntil(() -> flow.top() instanceof RoadsideInspectionStartActivity && flow.shown("startInspectionBtn"), 20_000);
        assertTrue("the device is in roadside mode", prefs.isRoadsideInspectionMode());

        click(flow.find("startInspectionBtn"));
        flow.runUntil(() -> flow.top() instanceof RoadsideInspectionActivity && flow.shown("viewLogDateTV"), 20_000);
        LocalDate today = LocalDate.now();
        // The expected date uses the app's own formatter, so the check does not depend on a fixed
        // date format.
        assertEquals(TimeFormatter.instance.formatDayOfWeekMmDdYy(today), text("viewLogDateTV"));
        assertEquals("driver1@demo", text("driverId"));
        assertTrue("the day's records are listed", ((ViewGroup) flow.find("linear_statusListView")).getChildCount() > 0);
        // On today's log the next-day arrow is disabled; after stepping back one day it must be
        // enabled.
        assertFalse("no day after today", flow.find("viewLogRightArrowIB").isEnabled());
        click(flow.find("viewLogLeftArrowIB"));
        assertEquals(TimeFormatter.instance.formatDayOfWeekMmDdYy(today.minusDays(1)), text("viewLogDateTV"));
        assertTrue(flow.find("viewLogRightArrowIB").isEnabled());

        // The officer hands the device back: back on the start screen asks for the driver's password.
        flow.top().onBackPressed();
        // The first back press leaves the log screen; the wait is for the start screen to be on
        // top and not finishing.
        flow.runUntil(() -> flow.top() instanceof RoadsideInspectionStartActivity && !flow.top().isFinishing(), 20_000);
        // On the start screen, back asks for the driver's password instead of leaving.
        flow.top().onBackPressed();
        // The pause lets the dialog fragment be added before it is looked up by tag.
        pause();
        DialogFragment auth = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("DriverAuthenticationDialog");
        assertNotNull("the driver is asked to authenticate", auth);
        EditText password = auth.getDialog().findViewById(app.R.id.passwordField);
        password.setText("wrong");
        click(auth.getDialog().findViewById(app.R.id.driverAuthOkBtn));
        // An error set on the password field marks the wrong password as handled.
        flow.runUntil(() -> password.getError() != null, 20_000);
        assertTrue("a wrong password keeps roadside mode", prefs.isRoadsideInspectionMode());
        assertTrue(flow.top() instanceof RoadsideInspectionStartActivity);

        password.setText("driver1pass");
        click(auth.getDialog().findViewById(app.R.id.driverAuthOkBtn));
        // The home screen on top and not finishing, together with the cleared roadside mode, shows
        // the driver signed back in.
        flow.runUntil(() -> flow.top() instanceof MainActivityDrawer && !flow.top().isFinishing(), 20_000);
        assertFalse("the device left roadside mode", prefs.isRoadsideInspectionMode());
    }

    // The view named here must be a TextView, or the cast throws.
    private String text(String idName) {
        return ((TextView) flow.find(idName)).getText().toString();
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        pause();
        view.performClick();
        pause();
    }

    private void pause() {
        // 700 ms is longer than the half-second debounce window, so consecutive clicks are not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
