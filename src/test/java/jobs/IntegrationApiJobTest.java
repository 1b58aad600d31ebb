package jobs;

import static jobs.PartnerSession.PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos_integration.main.ExportedActivity;
import com.solnonia.vtlib.model.IUserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * The intent API partner apps drive (jobs.md §2): HOS_LOGIN, broadcast actions answered by a broadcast
 * {@code <action>_RESULT}, ExportedActivity actions answered by the activity result, and the broadcasts the app
 * sends out when its data changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class IntegrationApiJobTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        PartnerSession.reset();
        if (server != null) {
            server.stop();
        }
    }

    private IUserSession login() throws Exception {
        server = PartnerSession.startServer();
        Intent result = PartnerSession.login("driver1", "demo", "driver1pass");
        assertNotNull("HOS_LOGIN finished with a result", result);
        assertEquals("HOS_LOGIN answers OK", Activity.RESULT_OK, result.getIntExtra("RESULT_CODE", 0));
        return PartnerSession.app().getAppComponent().getUserSessionManager().requireBackgroundSession();
    }

    /** Sends the action as a partner app does and returns the newest answer. */
    private Intent send(String action, Intent extras) {
        Intent intent = new Intent(PREFIX + action).putExtra("REQUEST_CODE", 7);
        if (extras != null) {
            intent.putExtras(extras);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        PartnerSession.idle();
        Intent result = PartnerSession.lastBroadcast(PREFIX + action + "_RESULT");
        assertNotNull(action + " answered", result);
        return result;
    }

    /** Starts ExportedActivity with the action, as startActivityForResult from a partner app does. */
    private Activity start(String action) {
        Intent intent = new Intent(PREFIX + action).setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName());
        Activity activity = Robolectric.buildActivity(ExportedActivity.class, intent).setup().get();
        PartnerSession.idle();
        return activity;
    }

    @Test
    public void withNoUserBroadcastActionsAnswerNoAuthenticatedUser() {
        Intent result = send("HOS_GET_LOGGED_IN_USERS", null);
        assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, result.getIntExtra("REQUEST_CODE", 0));
        assertEquals("No Authenticated User", result.getStringExtra("RESULT_DESC"));
    }

    @Test
    public void withNoUserExportedActivityAnswersNoAuthenticatedUser() {
        Activity activity = start("HOS_DASHBOARD");
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PREFIX + "HOS_DASHBOARD_RESULT", result.getAction());
        assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
    }

    @Test
    public void loginAnnouncesTheDriverAndListsTheLoggedInUser() throws Exception {
        login();
        Intent details = PartnerSession.lastBroadcast(PREFIX + "HOS_LOGIN_DETAILS");
        assertNotNull("HOS_LOGIN_DETAILS sent out", details);
        assertNotNull(PartnerSession.lastBroadcast(PREFIX + "HOS_LOGIN_RESULT"));

        Intent users = send("HOS_GET_LOGGED_IN_USERS", null);
        assertEquals(Activity.RESULT_OK, users.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, users.getIntExtra("REQUEST_CODE", 0));
        assertTrue(users.getStringExtra("HOS_EXTRA_LOGGED_IN_USERS_JSON").contains("driver1@demo"));
    }

    @Test
    public void driversProfileComesFromTheServerUser() throws Exception {
        login();
        Intent profile = send("HOS_GET_DRIVERS_PROFILE", null);
        assertEquals(Activity.RESULT_OK, profile.getIntExtra("RESULT_CODE", 0));
        assertEquals("Dana", profile.getStringExtra("HOS_EXTRA_DP_FIRST_NAME"));
        assertEquals("Driver", profile.getStringExtra("HOS_EXTRA_DP_LAST_NAME"));
    }

    @Test
    public void driverHistoryChangeWritesTheEventAndPublishesIt() throws Exception {
        IUserSession session = login();
        Intent extras = new Intent().putExtra("HOS_EVENT_TYPE", EventType.OnDuty.name()).putExtra("HOS_EVENT_NOTE", "pre-trip by partner");
        Intent result = send("HOS_CHANGE_DRIVER_HISTORY", extras);
        assertEquals(Activity.RESULT_OK, result.getIntExtra("RESULT_CODE", 0));

        IDriverHistory latest = PartnerSession.app().getAppComponent().getDriverHistoryDao()
                .getLatestActive(session.getUserPreferenceUtil().getLastSyncId());
        assertEquals(EventType.OnDuty, latest.getEventType());
        assertEquals("pre-trip by partner", latest.getNote());
        Intent update = PartnerSession.lastBroadcast(PREFIX + "HOS_DRIVER_HISTORY_UPDATE");
        assertNotNull("HOS_DRIVER_HISTORY_UPDATE sent out", update);
        assertEquals(EventType.OnDuty.name(), update.getStringExtra("HOS_EXTRA_DH_EVENT_TYPE"));
    }

    @Test
    public void vehicleQueryOfAnUnknownNameIsRefused() throws Exception {
        login();
        Intent result = send("HOS_VEHICLE_QUERY", new Intent().putExtra("HOS_VQ_VEHICLE_NAME", "No Such Truck"));
        assertEquals(62, result.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, result.getIntExtra("REQUEST_CODE", 0));

        Intent trailer = send("HOS_VEHICLE_QUERY", new Intent().putExtra("HOS_VQ_VEHICLE_NAME", "Trailer 201"));
        assertEquals(61, trailer.getIntExtra("RESULT_CODE", 0));
    }

    @Test
    public void exportedTimeRemainingShowsTheClocksDialog() throws Exception {
        login();
        FragmentActivity activity = (FragmentActivity) start("HOS_TIME_REMAINING");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TimeRemainingDialog"));
    }

    private void assertLoggedOutBy(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            PartnerSession.idle();
            Thread.sleep(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PREFIX + "HOS_LOGOUT_RESULT", shadowOf(activity).getResultIntent().getAction());
        assertTrue("driver1 logged out", PartnerSession.app().getAppComponent().getUserSessionManager().getLoggedInSessions()
                .stream().noneMatch(s -> "driver1@demo".equals(s.getAccount().name)));
        assertNotNull("HOS_LOGOUT_DETAILS sent out", PartnerSession.lastBroadcast(PREFIX + "HOS_LOGOUT_DETAILS"));
    }

    @Test
    public void exportedLogoutWithoutDialogSyncsAndEndsTheSession() throws Exception {
        login();
        Intent intent = new Intent(PREFIX + "HOS_LOGOUT").putExtra("HOS_SHOW_LOGOUT_DIALOG", false)
                .setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName());
        assertLoggedOutBy(Robolectric.buildActivity(ExportedActivity.class, intent).setup().get());
    }

    @Test
    public void exportedManualVbusConnectionWithoutVehicleAnswersError() throws Exception {
        login();
        Activity activity = start("HOS_MANUAL_VBUS_CONNECTION_DIALOG");
        assertTrue(activity.isFinishing());
        assertEquals(115, shadowOf(activity).getResultCode());
        assertEquals(115, shadowOf(activity).getResultIntent().getIntExtra("RESULT_CODE", 0));
    }
}
