package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.R;
import app.di.component.AppComponent;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.services.service_violation.DriverViolationActivityDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StubServer;
import start.StartApp;

/**
 * Violation alerts: VtService's violation core recalculates the driver's hours each minute; when
 * the driving passes the 8 hours after which US rules want a 30-minute break, the driver is alerted on a dialog
 * and partner apps get HOS_DRIVER_VIOLATION_UPDATE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class ViolationAlertJobTest {
    private StubServer server;

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        if (server != null) server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        DriverSession.await(condition, Duration.ofSeconds(2), 60_000);
    }

    @Test
    public void drivingPastEightHoursAlertsTheDriver() throws Exception {
        // the host's media player plays the app's warning sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = component.getUserSessionManager().requireForegroundSession();
        Intent service = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (VtService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }
        assertNotNull("the login starts VtService", service);

        // The driver picks a truck, completes its pre-trip inspection and starts driving.
        component.getUserSessionManager().applySelectedVehicle(component.getAssetProvider().findByName("Truck 101").getId());
        DateTime now = DateTime.now().plusMinutes(1);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        component.getEventFactory().createRemarkEvent(session, data, app.getString(R.string.dvir_completion_note,
                InspectionType.PRE_TRIP.getLabel(app), "Truck 101"), null, now.minusMinutes(1)).save();
        await(() -> session.getHosAlgorithm().getFirstHistory().getEventType() == EventType.Remark);
        component.getEventFactory().createDutyStatusEvent(session, data, false, EventType.Driving, 43.65, -79.38, "Toronto, ON", null, 0, OdometerSource.Manual,
                now).save();
        await(() -> session.getHosAlgorithm().getFirstHistory().getEventType() == EventType.Driving);
        Robolectric.buildService(VtService.class, service).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The sync that uploads these events recalculates the hours when it ends, and that recalculation runs before
        // the clock moves on: past eight hours it would already hold the violation that the core's run is to find new.
        // A run of the core's check on the same thread waits for it.
        await(StartApp.HostSyncManager::idle);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> session.getHosAlgUpdateManager().updateSuspend(done));
        assertEquals(null, violationBroadcast(app));

        // A minute short of eight hours of driving nothing is due; two minutes on, the core's next run finds the
        // break violation.
        DateTimeUtils.setCurrentMillisFixed(now.plusHours(8).minusMinutes(1).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(null, violationBroadcast(app));
        DateTimeUtils.setCurrentMillisFixed(now.plusHours(8).plusMinutes(1).getMillis());
        await(() -> violationBroadcast(app) != null);
        Intent update = violationBroadcast(app);
        assertEquals("driver1@demo", update.getStringExtra("HOS_EXTRA_DV_USER_NAME"));
        assertTrue(update.getStringArrayListExtra("HOS_EXTRA_DV_DRIVING_RULE_TYPE").contains(DrivingRuleType.BREAK_DRIVE_HOURS.getLabel()));
        Intent dialog = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (DriverViolationActivityDialog.class.getName().equals(i.getComponent().getClassName())) dialog = i;
        }
        assertNotNull("the violation dialog", dialog);
        assertEquals(update.getStringArrayListExtra("HOS_EXTRA_DV_TITLE").get(0), dialog.getStringExtra("VIOLATION_RULE_TITLE"));
        Robolectric.buildActivity(DriverViolationActivityDialog.class, dialog).setup();
    }

    private static Intent violationBroadcast(Application app) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.solnonia.intent.action.HOS_DRIVER_VIOLATION_UPDATE".equals(i.getAction())) found = i;
        }
        return found;
    }
}
