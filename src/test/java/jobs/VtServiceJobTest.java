/*
 * Checks, under Robolectric with the account and sync shadows from StartApp, what the services do
 * once a driver has logged in against a stub server. Each test gets a fresh stub server and login
 * in logIn, reads the app's dependency component after that login, and hands the server to
 * PartnerSession.end in tearDown. The first test replays the VtService start that the login
 * recorded, then waits on the HOS listener and on the server's driver-status records. The second
 * feeds pushes straight into FcmService and checks the asset provider and the started activities.
 * The await helper moves the main looper on while real time passes, so posted work runs while a
 * condition is polled.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.di.component.AppComponent;
import app.event.ConnectionStatusEvent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.activities.WarningMessageActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.services.VtService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * The background services of a logged-in driver: VtService, which the login starts, runs its cores ("Upload
 * driver status", "Violation alerts"); FcmService acts on the server's pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class VtServiceJobTest {
    // Set anew for each test; its store holds what the app uploaded, which the first test reads
    // back.
    private StubServer server;
    private AppComponent component;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // The stub server is up before the login, and the component is read only after it.
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        component = VtApplication.Companion.getInstance().getAppComponent();
    }

    @After
    public void tearDown() throws Exception {
        PartnerSession.end(server);
    }

    // Polls until the condition holds, failing with an AssertionError once the wall clock passes
    // the deadline; with ms = 30 000 that is roughly 300 sleeps of 100 ms, fewer when idling
    // itself takes real time.
    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns without
        // idling or sleeping.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round also runs 100 ms of main-looper time, so posted and delayed work of the
            // services advances with the polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The login started VtService; its violation core recalculates HOS at once, its status core uploads the status. */
    @Test
    public void serviceStartedAtLoginRecalculatesHosAndUploadsDriverStatus() throws Exception {
        // Drains every service start recorded so far and keeps the last one naming VtService; any
        // other services in the queue are skipped.
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (VtService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("the login starts VtService", started);
        IUserSession session = component.getUserSessionManager().requireForegroundSession();
        // the driver picks a truck, and the vehicle bus reports it connected
        long truck = component.getAssetProvider().findByName("Truck 101").getId();
        component.getUserSessionManager().applySelectedVehicle(truck);
        // Posted sticky, so a subscriber that registers later, when the service is created, still
        // receives the connected state.
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
        // Written by the listener and read by await's polling, which is why an AtomicReference
        // holds it.
        AtomicReference<IHosAlgorithm> recalculated = new AtomicReference<>();
        session.getHosAlgUpdateManager().addListener(recalculated::set);
        // Taken before the service is created, so a recalculation for an earlier time than the
        // service start fails the check below.
        DateTime before = DateTime.now();

        // Only onCreate runs, with the intent the login used; no start command is delivered.
        Robolectric.buildService(VtService.class, started).create();
        await(() -> recalculated.get() != null, 30_000);
        // Not before means the same instant or later than the time taken before create.
        assertTrue(!recalculated.get().getCurrentTime().isBefore(before));

        // the status core polls once per update frequency (60 s by default); a change of the connection forces a send
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> !server.store().records("driver-status").isEmpty(), 30_000);
        // Only the first uploaded record is inspected.
        JsonObject status = server.store().records("driver-status").get(0);
        assertEquals(201, status.get("userId").getAsLong());
        assertEquals("the selected vehicle (its id on this device)", truck, status.get("assetId").getAsLong());
        assertTrue(status.get("vbusConnected").getAsBoolean());
    }

    // Builds the data map a server push carries; objectType is added only when given, so the login
    // pushes below carry none.
    private static RemoteMessage push(String type, String objectType, String payload) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("to", "driver1@demo").addData("type", type).addData("payload", payload);
        // With a null objectType the builder is used as it stands.
        return (objectType == null ? b : b.addData("objectType", objectType)).build();
    }

    /** A delete push removes the row by its server id; a sync push fetches it again; a login elsewhere warns the driver. */
    @Test
    public void pushesDeleteSyncAndWarnOfAnotherLogin() throws Exception {
        // The service is created directly and onMessageReceived is called on the test thread, so a
        // synchronous effect is visible on the next line.
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();
        // The asset has to exist first, or the delete below would prove nothing.
        assertNotNull(component.getAssetProvider().findByName("Truck 102"));

        // The payload is the asset's server id; the delete takes effect before the call returns,
        // as the very next assertion shows.
        fcm.onMessageReceived(push("delete", "Asset", "502"));
        assertNull(component.getAssetProvider().findByName("Truck 102"));

        // A full sync is asynchronous, so the row is awaited for up to a minute.
        fcm.onMessageReceived(push("full", "Asset", ""));
        await(() -> component.getAssetProvider().findByName("Truck 102") != null, 60_000);

        // A login reported from this device's own id must start no activity.
        fcm.onMessageReceived(push("login", null, component.getAppUtils().getDeviceId()));
        assertNull("a login on this device is no news", shadowOf(app).getNextStartedActivity());
        // Any other device id starts the warning dialog, whose MESSAGE extra names the login.
        fcm.onMessageReceived(push("login", null, "another-device"));
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningMessageActivityDialog.class.getName(), warning.getComponent().getClassName());
        assertTrue(warning.getStringExtra("MESSAGE").contains("driver1@demo"));
    }
}
