/*
 * Robolectric tests of the app's intent API as a partner app uses it: broadcast actions are
 * answered by a broadcast named after the action plus _RESULT, while actions sent to
 * ExportedActivity are answered through the activity result, a screen it opens or a dialog it
 * shows. Most tests first log in through the HOS_LOGIN flow, which also starts the local server,
 * and tearDown resets the partner session and stops the server when one was started. Requests
 * carry REQUEST_CODE 7 so answers can be checked to echo it. Two table-driven tests walk 21
 * broadcast actions and 16 ExportedActivity actions, judging each answer with checkers built by
 * small helper methods.
 */
package jobs;

import static jobs.PartnerSession.PREFIX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity;
import com.solnonia.hos_integration.dashboard.HosDashboardIntegrationActivity;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.main.ExportedActivity;
import com.solnonia.hos_integration.main.HosEulaActivity;
import com.solnonia.hos_integration.services.SolnoNiaConnectionService;
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.perform.PerformDvirActivity;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.services.VtService;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;
import start.StartApp;

/**
 * The intent API partner apps drive: HOS_LOGIN, broadcast actions answered by a broadcast
 * {@code <action>_RESULT}, ExportedActivity actions answered by the activity result, and the broadcasts the app
 * sends out when its data changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class IntegrationApiJobTest {
    // Null until a test logs in or starts it, which is why tearDown checks it before stopping.
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        PartnerSession.reset();
        if (server != null) {
            server.stop();
        }
    }

    // Logs in as driver1; the other overload takes any user of the demo domain.
    private IUserSession login() throws Exception {
        return login("driver1", "driver1pass");
    }

    private IUserSession login(String userId, String password) throws Exception {
        // Each call starts the server, so a test goes through this helper once; the answer must be
        // OK, and the new user's background session is returned.
        server = AppFlow.startServer();
        Intent result = PartnerSession.login(userId, "demo", password);
        assertNotNull("HOS_LOGIN finished with a result", result);
        assertEquals("HOS_LOGIN answers OK", Activity.RESULT_OK, result.getIntExtra("RESULT_CODE", 0));
        return PartnerSession.app().getAppComponent().getUserSessionManager().requireBackgroundSession();
    }

    /** Sends the action as a partner app does and returns the newest answer. */
    private Intent send(String action, Intent extras) {
        // REQUEST_CODE 7 lets the tests check that answers echo it; extras, when given, are added
        // on top.
        Intent intent = new Intent(PREFIX + action).putExtra("REQUEST_CODE", 7);
        if (extras != null) {
            intent.putExtras(extras);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        PartnerSession.idle();
        // The newest _RESULT broadcast for the action is taken as the answer; none at all fails
        // the test.
        Intent result = PartnerSession.lastBroadcast(PREFIX + action + "_RESULT");
        assertNotNull(action + " answered", result);
        return result;
    }

    /** Starts ExportedActivity with the action, as startActivityForResult from a partner app does. */
    private Activity start(String action) {
        // The explicit class name routes the intent to ExportedActivity while the action tells it
        // what to do; pending work runs before the activity is returned.
        Intent intent = new Intent(PREFIX + action).setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName());
        Activity activity = Robolectric.buildActivity(ExportedActivity.class, intent).setup().get();
        PartnerSession.idle();
        return activity;
    }

    @Test
    public void withNoUserBroadcastActionsAnswerNoAuthenticatedUser() {
        // With no user logged in the answer carries RESULT_CODE 1 and the No Authenticated User
        // description, and still echoes the request code.
        Intent result = send("HOS_GET_LOGGED_IN_USERS", null);
        assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, result.getIntExtra("REQUEST_CODE", 0));
        assertEquals("No Authenticated User", result.getStringExtra("RESULT_DESC"));
    }

    @Test
    public void partnerLoginAsksForTheEulaAndLogsInOnceAccepted() throws Exception {
        // The server is started here directly, since this login is driven by hand through the
        // dialog activity instead of the helper.
        server = AppFlow.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Storage and location permissions are granted before the login dialog activity is built.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // HOS_SHOW_EULA true makes the EULA screen the first thing the login asks for.
        Intent intent = new Intent(PREFIX + "HOS_LOGIN").setClassName(app, LoginTaskActivityDialog.class.getName())
                .putExtra("HOS_USER_ID", "driver1").putExtra("HOS_DOMAIN", "demo").putExtra("HOS_PASSWORD", "driver1pass")
                .putExtra("HOS_SHOW_EULA", true).putExtra("HOS_SHOW_LOGIN_FAILED_DIALOG", false);
        Activity login = Robolectric.buildActivity(LoginTaskActivityDialog.class, intent).setup().get();
        ShadowActivity.IntentForResult eula = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the EULA is asked for first", eula);
        assertEquals(HosEulaActivity.class.getName(), eula.intent.getComponent().getClassName());

        // The EULA screen is built from the intent the login started; its accept button must
        // finish it with RESULT_OK, and that result is handed back to the login activity as the
        // system would.
        Activity screen = Robolectric.buildActivity(HosEulaActivity.class, eula.intent).setup().get();
        screen.findViewById(screen.getResources().getIdentifier("acceptBtn", "id", app.getPackageName())).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(login).receiveResult(eula.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The login then runs against the server; idling every 50 ms for up to two minutes until
        // the dialog finishes, then the answer must be OK and a session must exist for
        // driver1@demo.
        long end = System.currentTimeMillis() + 120_000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            PartnerSession.idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultIntent().getIntExtra("RESULT_CODE", 0));
        assertNotNull(PartnerSession.app().getAppComponent().getUserSessionManager().findSessionByAccountName("driver1@demo"));
    }

    @Test
    public void withNoUserExportedActivityAnswersNoAuthenticatedUser() {
        // Without a user, ExportedActivity finishes at once with result code 1, and its result
        // intent's action is the request plus _RESULT.
        Activity activity = start("HOS_DASHBOARD");
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PREFIX + "HOS_DASHBOARD_RESULT", result.getAction());
        assertEquals(1, result.getIntExtra("RESULT_CODE", 0));
    }

    @Test
    public void loginAnnouncesTheDriverAndListsTheLoggedInUser() throws Exception {
        // Besides the HOS_LOGIN_RESULT answer the login sends HOS_LOGIN_DETAILS out; the logged-in
        // users JSON must then name the account.
        login();
        Intent details = PartnerSession.lastBroadcast(PREFIX + "HOS_LOGIN_DETAILS");
        assertNotNull("HOS_LOGIN_DETAILS sent out", details);
        assertNotNull(PartnerSession.lastBroadcast(PREFIX + "HOS_LOGIN_RESULT"));

        Intent users = send("HOS_GET_LOGGED_IN_USERS", null);
        assertEquals(Activity.RESULT_OK, users.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, users.getIntExtra("REQUEST_CODE", 0));
        assertTrue(users.getStringExtra("HOS_EXTRA_LOGGED_IN_USERS_JSON").contains("driver1@demo"));
    }

    /** One request of the broadcast API as a partner app sends it, and what its answer must carry. */
    private static final class Call {
        final String action;
        final Intent extras;
        /**
         * extras may be null; check throws AssertionError on a wrong answer, which the retry loop
         * in the table test catches.
         */
        final Consumer<Intent> check;

        Call(String action, Intent extras, Consumer<Intent> check) {
            this.action = action;
            this.extras = extras;
            this.check = check;
        }
    }

    // The failure message carries the answer's action and RESULT_DESC, so a wrong code shows the
    // app's own description.
    private static Consumer<Intent> code(int expected) {
        return r -> assertEquals(r.getAction() + " " + r.getStringExtra("RESULT_DESC"), expected, r.getIntExtra("RESULT_CODE", 0));
    }

    // Each piece is matched as a plain substring of the extra, not by parsing the JSON; a missing
    // extra fails first.
    private static Consumer<Intent> json(String extra, String... contained) {
        return r -> {
            String value = r.getStringExtra(extra);
            assertNotNull(extra, value);
            for (String c : contained) {
                assertTrue(extra + " " + value + " has " + c, value.contains(c));
            }
        };
    }

    @Test
    public void everyBroadcastActionReachesItsHandlerAndIsAnswered() throws Exception {
        // The asset admin, who drives too, so that HOS_VEHICLE_UPDATE may change the truck.
        IUserSession session = login("admin", "adminpass");
        Application app = RuntimeEnvironment.getApplication();
        // LocalDate.toString gives yyyy-MM-dd, the form sent as CL_DATE for the certified-log PDF
        // request.
        String today = LocalDate.now().toString();
        // The calls run in this order and later ones rely on earlier ones: the plate and bus
        // device set by HOS_VEHICLE_UPDATE are read back by HOS_VEHICLE_QUERY after
        // HOS_SWITCH_VEHICLE, the trailer hooked by HOS_CHANGE_TRAILER shows as selected in the
        // equipment list, and the manifest added is returned by HOS_GET_SHIPPING_MANIFEST.
        List<Call> calls = Arrays.asList(
                new Call("HOS_ELD_LOGIN", new Intent().putExtra("ELD_VEHICLE_NAME", "No Such Truck"), code(3)),
                new Call("HOS_ELD_LOGOUT", null, code(5)),
                new Call("HOS_SWITCH_DRIVER", new Intent().putExtra("HOS_SD_DRIVER_EMAIL", "admin@demo"), code(Activity.RESULT_OK)),
                new Call("HOS_VEHICLE_UPDATE", new Intent().putExtra("HOS_VU_VEHICLE_NAME", "Truck 102")
                        .putExtra("HOS_VU_VBUS_DEVICE", "Simulator").putExtra("HOS_VU_LICENSE_PLATE", "ZZ 999"), code(Activity.RESULT_OK)),
                new Call("HOS_SWITCH_VEHICLE", new Intent().putExtra("HOS_SV_VEHICLE_NAME", "Truck 102"), code(Activity.RESULT_OK)),
                new Call("HOS_VEHICLE_QUERY", null, r -> {
                    code(Activity.RESULT_OK).accept(r);
                    assertEquals("the vehicle switched to", "Truck 102", r.getStringExtra("HOS_EXTRA_VQ_VEHICLE_NAME"));
                    // No call sends a VIN; this one comes from the server's data for Truck 102.
                    assertEquals("3AKJGLD59FSGA1234", r.getStringExtra("HOS_EXTRA_VQ_VIN"));
                    assertEquals("Simulator", r.getStringExtra("HOS_EXTRA_VQ_VBUS_DEVICE"));
                    assertEquals("ZZ 999", r.getStringExtra("HOS_EXTRA_VQ_LICENSE_PLATE"));
                }),
                new Call("HOS_CHANGE_TRAILER", new Intent().putExtra("HOS_ACTION_TYPE", "HOOK").putExtra("HOS_TRAILER_NAME", "Trailer 201"),
                        code(Activity.RESULT_OK)),
                new Call("HOS_GET_EQUIPMENT_LIST", new Intent().putExtra("HOS_EQUIPMENT_TYPE", "Trailer"), r -> {
                    // The trailer list must hold the hooked trailer marked selected, and no truck.
                    json("HOS_EXTRA_EQUIPMENTS_JSON", "Trailer 201", "\"selected\":true").accept(r);
                    assertFalse(r.getStringExtra("HOS_EXTRA_EQUIPMENTS_JSON").contains("Truck"));
                }),
                new Call("HOS_CHANGE_SHIPPING_MANIFEST", new Intent().putExtra("HOS_ACTION_TYPE", "ADD")
                        .putExtra("HOS_SHIPMENT_ID", new String[]{"BOL-77"}).putExtra("HOS_SHIPMENT_DESCRIPTION", new String[]{"Gravel"}),
                        code(Activity.RESULT_OK)),
                new Call("HOS_GET_SHIPPING_MANIFEST", null, r -> {
                    assertArrayEquals(new String[]{"BOL-77"}, r.getStringArrayExtra("HOS_EXTRA_SM_DOCUMENT_NUMBERS"));
                    assertArrayEquals(new String[]{"Gravel"}, r.getStringArrayExtra("HOS_EXTRA_SM_COMMODITY"));
                }),
                new Call("HOS_CHANGE_DRIVER_HISTORY", new Intent().putExtra("HOS_EVENT_TYPE", EventType.OnDuty.name()), code(Activity.RESULT_OK)),
                new Call("HOS_GET_LOGGED_IN_USERS", null, json("HOS_EXTRA_LOGGED_IN_USERS_JSON", "admin@demo")),
                new Call("HOS_NUMBER_OF_UNCERTIFIED_LOGS", null, json("HOS_EXTRA_UNCERTIFIED_LOGS_NUM_JSON", "numUncertifiedlogs")),
                new Call("HOS_PENDING_EDIT_REQUESTS", null,
                        json("HOS_EXTRA_NUMBER_OF_PENDING_REQUESTS_JSON", "admin@demo", "\"pendingRequestCount\":0")),
                new Call("HOS_ACCOUNT_SETTINGS", null,
                        json("HOS_EXTRA_ACCOUNT_SETTINGS_JSON", "personalConveyanceAllowed", "yardMovesAllowed", "isTeamDrivingSupported")),
                new Call("HOS_GET_DRIVERS_PROFILE", null, r -> {
                    assertEquals("Alex", r.getStringExtra("HOS_EXTRA_DP_FIRST_NAME"));
                    assertEquals("Admin", r.getStringExtra("HOS_EXTRA_DP_LAST_NAME"));
                    assertEquals("Demo Freight", r.getStringExtra("HOS_EXTRA_DP_CARRIER_NAME"));
                    assertEquals("1234567", r.getStringExtra("HOS_EXTRA_DP_CARRIER_DOT_NUMBER"));
                }),
                new Call("HOS_GET_CERTIFIED_LOG_PDF", new Intent().putExtra("CL_DATE", today), code(81)),
                new Call("HOS_VBUS_CONNECTION_CHANGED", null, r -> assertEquals("DISCONNECTED", r.getStringExtra("HOS_EXTRA_VC_STATUS"))),
                new Call("HOS_SET_LOCKSCREEN_DISABLED", new Intent().putExtra("DISABLE_LOCKSCREEN", true), r -> {
                    code(Activity.RESULT_OK).accept(r);
                    // Disabling the lock screen must also leave the session in ELD mandate mode.
                    assertTrue(session.getUserPreferenceUtil().isEldMandate());
                }),
                new Call("HOS_WVA_CONNECT", new Intent().putExtra("WVA_VEHICLE_NAME", "No Such Truck"), code(72)),
                new Call("HOS_WVA_DISCONNECT", null, code(Activity.RESULT_OK)));
        for (Call call : calls) {
            // Each call waits for the syncs of the one before: a daily changed while its sync runs is overwritten by
            // the server's copy (left alone in the app).
            DriverSession.await(StartApp.HostSyncManager::idle);
            // A query answers from the HOS calculation, which a change before it may still be redoing on its
            // own thread: a partner asks again until the answer holds the change (or 20 tries fail).
            for (int attempt = 1; ; attempt++) {
                // Clearing earlier broadcasts first makes sure the answer read below belongs to
                // this attempt.
                shadowOf(app).clearBroadcastIntents();
                Intent intent = new Intent(PREFIX + call.action).putExtra("REQUEST_CODE", 7);
                if (call.extras != null) {
                    intent.putExtras(call.extras);
                }
                app.sendBroadcast(intent);
                PartnerSession.idle();
                // The system runs the services the handlers start (HOS_WVA_CONNECT answers from its service).
                for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
                    if (SolnoNiaConnectionService.class.getName().equals(started.getComponent().getClassName())) {
                        Robolectric.buildService(SolnoNiaConnectionService.class, started).create().startCommand(0, 1);
                    }
                }
                PartnerSession.idle();
                Intent result = PartnerSession.lastBroadcast(PREFIX + call.action + "_RESULT");
                assertNotNull(call.action + " answered", result);
                try {
                    call.check.accept(result);
                    break;
                } catch (AssertionError e) {
                    // Only actions whose names contain GET or QUERY are retried; a change action
                    // fails on its first wrong answer, as asking again would send the change
                    // again.
                    if (!call.action.matches(".*(GET|QUERY).*") || attempt == 20) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        }
        // Counting distinct action names guards the list against a duplicated or dropped entry.
        assertEquals(21, calls.stream().map(c -> c.action).distinct().count());
    }

    @Test
    public void driverHistoryChangeWritesTheEventAndPublishesIt() throws Exception {
        IUserSession session = login();
        // The note travels with the event type; the user's newest active history row must carry
        // both, and the HOS_DRIVER_HISTORY_UPDATE broadcast must name the type.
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
    public void aDutyStatusChangeReachesPartnersInTheNextDriverStatus() throws Exception {
        login();
        // The system runs the app's foreground service, which the login asked for; its driver-status core polls once a minute.
        Intent started;
        // Skips started services until VtService comes up; if it was never started the loop ends
        // on null, which the next assertion reports.
        while ((started = shadowOf(PartnerSession.app()).getNextStartedService()) != null
                && !VtService.class.getName().equals(started.getComponent().getClassName())) {
            // other services are not needed here
        }
        assertNotNull("the login starts VtService", started);
        // One create and one start command bring the service up; it is destroyed before the
        // assertions so it does not outlive the test.
        ServiceController<VtService> service = Robolectric.buildService(VtService.class, started).create().startCommand(0, 1);
        send("HOS_CHANGE_DRIVER_HISTORY", new Intent().putExtra("HOS_EVENT_TYPE", EventType.Sleeper.name()));

        long end = System.currentTimeMillis() + 30_000;
        Intent status = null;
        // Each pass moves the main looper's clock by 30 seconds, so the once-a-minute poll comes
        // due within two passes, while the real 30-second limit bounds the wait.
        while (status == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(100);
            status = PartnerSession.lastBroadcast(PREFIX + "HOS_DRIVER_STATUS_UPDATE");
        }
        service.destroy();
        assertNotNull("HOS_DRIVER_STATUS_UPDATE sent out", status);
        assertEquals(EventType.Sleeper.name(), status.getStringExtra("HOS_EXTRA_DS_EVENT_TYPE"));
        assertEquals("driver1@demo", status.getStringExtra("HOS_EXTRA_DS_USERNAME"));
    }

    @Test
    public void vehicleQueryOfAnUnknownNameIsRefused() throws Exception {
        login();
        // An unknown name is refused with code 62 and a trailer's name with 61, each answer
        // echoing the request code.
        Intent result = send("HOS_VEHICLE_QUERY", new Intent().putExtra("HOS_VQ_VEHICLE_NAME", "No Such Truck"));
        assertEquals(62, result.getIntExtra("RESULT_CODE", 0));
        assertEquals(7, result.getIntExtra("REQUEST_CODE", 0));

        Intent trailer = send("HOS_VEHICLE_QUERY", new Intent().putExtra("HOS_VQ_VEHICLE_NAME", "Trailer 201"));
        assertEquals(61, trailer.getIntExtra("RESULT_CODE", 0));
    }

    /** ExportedActivity opens this screen and finishes. */
    private static BiConsumer<Activity, String> opens(Class<? extends Activity> screen, String extra, Boolean value) {
        // The next started activity must be of the given class and ExportedActivity must be
        // finishing. When an extra is named its boolean must equal the value; the default passed
        // is the opposite, so a missing extra fails.
        return (activity, action) -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(action + " opens a screen", next);
            assertEquals(action, screen.getName(), next.getComponent().getClassName());
            if (extra != null) {
                assertEquals(action, value, next.getBooleanExtra(extra, !value));
            }
            assertTrue(action, activity.isFinishing());
        };
    }

    /** ExportedActivity shows this dialog and finishes, so the partner app gets its answer, when the dialog goes. */
    private static BiConsumer<Activity, String> shows(String tag) {
        // While the dialog shows the activity stays open; after dismissing it and running pending
        // work the activity must be finishing.
        return (activity, action) -> {
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(action + " shows " + tag, dialog);
            assertFalse(action, activity.isFinishing());
            dialog.dismiss();
            PartnerSession.idle();
            assertTrue(action + " finishes with its dialog", activity.isFinishing());
        };
    }

    /** ExportedActivity answers at once by setResult. */
    private static BiConsumer<Activity, String> answers(int code) {
        // Both the result code and the RESULT_CODE extra must equal the expected code, and the
        // result's action is the request's plus _RESULT.
        return (activity, action) -> {
            assertTrue(action, activity.isFinishing());
            assertEquals(action, code, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(PREFIX + action + "_RESULT", result.getAction());
            assertEquals(action, code, result.getIntExtra("RESULT_CODE", 0));
        };
    }

    @Test
    public void everyExportedActivityActionOpensItsScreenOrAnswers() throws Exception {
        login();
        // Insertion order keeps the actions running in the listed order, all under one login.
        Map<String, BiConsumer<Activity, String>> table = new LinkedHashMap<>();
        table.put("HOS_LOG_REVIEW", opens(RoadsideInspectionStartActivity.class, null, null));
        table.put("HOS_DASHBOARD", opens(HosDashboardIntegrationActivity.class, null, null));
        table.put("HOS_VIEW_LOGS_DIALOG", opens(DriverLogsCardActivity.class, null, null));
        table.put("HOS_DIAGNOSTIC_LIST_DIALOG", opens(MalfunctionListActivity.class, MalfunctionListActivity.getIsMalfunctionExtra(), false));
        table.put("HOS_MALFUNCTIONS_LIST_DIALOG", opens(MalfunctionListActivity.class, MalfunctionListActivity.getIsMalfunctionExtra(), true));
        table.put("HOS_DVIR", (activity, action) -> {
            // The inspection screen opens for the new DVIR of Truck 101; when it is left unfinished the answer says so.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // The DVIR named by the dvirId extra must already be stored as IN_PROGRESS; cancelling
            // the inspection screen must finish ExportedActivity with RESULT_CANCELED and the DVIR
            // Canceled description.
            assertEquals(PerformDvirActivity.class.getName(), next.intent.getComponent().getClassName());
            Dvir dvir = (Dvir) PartnerSession.app().getAppComponent().getDvirDbHelper().findById(next.intent.getLongExtra("dvirId", -1));
            assertEquals(DvirStatus.IN_PROGRESS, dvir.getStatus());
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals("DVIR Canceled", shadowOf(activity).getResultIntent().getStringExtra("RESULT_DESC"));
        });
        table.put("HOS_LOGOUT", shows("LogoutDialog"));
        // The malfunction list closes itself, and so the activity, when it finds nothing open.
        table.put("HOS_MALFUNCTION_EVENTS_DIALOG", (activity, action) -> assertTrue(action, activity.isFinishing()));
        table.put("HOS_TIME_REMAINING", shows("TimeRemainingDialog"));
        table.put("HOS_HISTORY_CHANGE_DIALOG", shows("HosHistoryChangeDialog"));
        table.put("HOS_RECAP", shows("HOS_CYCLE_RECAP_DIALOG_TAG"));
        table.put("HOS_GAIN_TIME", shows("GainTimeAtDialog"));
        table.put("HOS_EXCEPTION", shows("HosExceptionDialog"));
        // With no vehicle chosen, no logs to certify and no edits proposed, these answer with their error codes.
        table.put("HOS_MANUAL_VBUS_CONNECTION_DIALOG", answers(115));
        table.put("HOS_UNCERTIFIED_LOGS_DIALOG", answers(110));
        table.put("HOS_PENDING_HISTORY_CHANGES_DIALOG", answers(111));
        for (Map.Entry<String, BiConsumer<Activity, String>> row : table.entrySet()) {
            // Every row gets the same DVIR extras, which the HOS_DVIR row needs.
            Intent intent = new Intent(PREFIX + row.getKey()).setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName())
                    .putExtra("HOS_DVIR_VEHICLE_NAME", "Truck 101").putExtra("HOS_DVIR_INSPECTOR_TYPE", "DRIVER")
                    .putExtra("HOS_DVIR_TRIP_TYPE", "PRE_TRIP");
            Activity activity = Robolectric.buildActivity(ExportedActivity.class, intent).setup().get();
            PartnerSession.idle();
            row.getValue().accept(activity, row.getKey());
        }
        // Duplicate keys would overwrite each other in the map, so the count of 16 catches a
        // repeated action.
        assertEquals(16, table.size());
    }

    @Test
    public void dvirWithoutInspectorTypeAnswersInvalidInspectorType() throws Exception {
        login();
        // The same DVIR request without HOS_DVIR_INSPECTOR_TYPE must be answered through the
        // activity result with code 52.
        Intent intent = new Intent(PREFIX + "HOS_DVIR").setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName())
                .putExtra("HOS_DVIR_VEHICLE_NAME", "Truck 101").putExtra("HOS_DVIR_TRIP_TYPE", "PRE_TRIP");
        Activity activity = Robolectric.buildActivity(ExportedActivity.class, intent).setup().get();
        PartnerSession.idle();
        answers(52).accept(activity, "HOS_DVIR");
    }

    // Polls up to 60 seconds until the activity has set a result; then the answer must be an OK
    // HOS_LOGOUT_RESULT, no logged-in session may have driver1's account, and HOS_LOGOUT_DETAILS
    // must have been broadcast.
    private void assertLoggedOutBy(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (shadowOf(activity).getResultIntent() == null && System.currentTimeMillis() < end) {
            PartnerSession.idle();
            Thread.sleep(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PREFIX + "HOS_LOGOUT_RESULT", shadowOf(activity).getResultIntent().getAction());
        assertTrue("driver1 logged out", PartnerSession.app().getAppComponent().getUserSessionManager().getLoggedInSessions()
                .stream().noneMatch(s -> "driver1@demo".equals(s.getAccount().name)));
        assertNotNull("HOS_LOGOUT_DETAILS sent out", PartnerSession.lastBroadcast(PREFIX + "HOS_LOGOUT_DETAILS"));
    }

    // HOS_SHOW_LOGOUT_DIALOG false makes ExportedActivity log out without the LogoutDialog; no
    // idling happens here, so assertLoggedOutBy's wait runs the work.
    private Activity logoutWithoutDialog() {
        Intent intent = new Intent(PREFIX + "HOS_LOGOUT").putExtra("HOS_SHOW_LOGOUT_DIALOG", false)
                .setClassName(RuntimeEnvironment.getApplication(), ExportedActivity.class.getName());
        return Robolectric.buildActivity(ExportedActivity.class, intent).setup().get();
    }

    @Test
    public void exportedLogoutWithoutDialogSyncsAndEndsTheSession() throws Exception {
        login();
        assertLoggedOutBy(logoutWithoutDialog());
    }

    @Test
    public void exportedLogoutWithDialogSyncsAndEndsTheSession() throws Exception {
        login();
        Activity activity = start("HOS_LOGOUT");
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        // The okBtn inside the LogoutDialog's view confirms the logout.
        dialog.getDialog().findViewById(activity.getResources().getIdentifier("okBtn", "id", activity.getPackageName())).performClick();
        assertLoggedOutBy(activity);
    }

    /** With the app's screen in front, a partner's vehicle switch and ELD login ask on that screen how to connect. */
    @Test
    public void vehicleSwitchAndEldLoginShowTheirPromptOnTheAppScreen() throws Exception {
        login();
        // The first session is logged out and its syncs awaited before the second login of the
        // same day.
        assertLoggedOutBy(logoutWithoutDialog());
        DriverSession.await(StartApp.HostSyncManager::idle);
        // Logged in again the same day, the driver's new session reads today's daily from the database; the server is
        // out of reach from the moment the session starts, so no sync puts the server's copy in its place.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                server.stop();
            }
        }, new IntentFilter(PREFIX + "HOS_SWITCH_DRIVER_DETAILS"), Context.RECEIVER_EXPORTED);
        assertEquals(Activity.RESULT_OK, PartnerSession.login("driver1", "demo", "driver1pass").getIntExtra("RESULT_CODE", 0));
        // The dashboard is built and left in front, so the prompts of the partner requests land in
        // its fragment manager under the tag ManualConnection.
        FragmentActivity screen = Robolectric.buildActivity(HosDashboardIntegrationActivity.class).setup().get();
        Intent result = send("HOS_SWITCH_VEHICLE", new Intent().putExtra("HOS_SV_VEHICLE_NAME", "Truck 102"));
        // The answer's description serves as the failure message, so an unexpected code shows why.
        assertEquals(result.getStringExtra("RESULT_DESC"), Activity.RESULT_OK, result.getIntExtra("RESULT_CODE", 0));
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ManualConnection");
        assertNotNull("the connect prompt on the screen", prompt);
        prompt.dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The ELD login to another truck switches to it (the bus connection answers it later).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PREFIX + "HOS_ELD_LOGIN").putExtra("ELD_VEHICLE_NAME", "Truck 101"));
        PartnerSession.idle();
        Intent eld = PartnerSession.lastBroadcast(PREFIX + "HOS_ELD_LOGIN_RESULT");
        // No HOS_ELD_LOGIN_RESULT may have been sent; if one came, its code and description make
        // up the failure message.
        assertNull(eld == null ? "" : eld.getIntExtra("RESULT_CODE", 0) + " " + eld.getStringExtra("RESULT_DESC"), eld);
        assertNotNull("the connect prompt on the screen", screen.getSupportFragmentManager().findFragmentByTag("ManualConnection"));
        // today's daily in the database names the truck logged into
        IUserSession session = PartnerSession.app().getAppComponent().getUserSessionManager().requireBackgroundSession();
        // Today is taken through the HOS algorithm's local date; the stored daily for that date
        // must name the truck from the ELD login.
        LocalDate today = session.getHosAlgorithm().getLocalDate(DateTime.now());
        assertEquals("Truck 101", PartnerSession.app().getAppComponent().getDriverDailyProvider()
                .findByUserAndDate(session.getHosAlgorithm().getDaily(today).getDailyId(), today).getAsset().getName());
    }

}
