/*
 * Runs the cargo-securement reminder end to end under Robolectric. The Joda clock is first shifted
 * to today's noon in Toronto while the driver logs in against the stub server, then fixed at
 * 17:00, and a pre-trip remark and a Driving event are saved a few minutes over three hours back.
 * Creating VtService with the intent the login started should start the warning dialog. After a
 * CargoInspectedEvent at 17:00 and a move of the clock to 17:31, no further start of the dialog
 * may appear. The Joda clock is process-wide state, so tearDown must put it back.
 */
package jobs;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.R;
import app.di.component.AppComponent;
import app.event.VbusDataEvent;
import app.hos.event.CargoInspectedEvent;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementWarningActivityDialog;
import com.solnonia.vtlib.util.HistoryUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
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
 * Cargo-securement reminder: under Canada's rules, with the account's reminder on (its default),
 * VtService's cargo core checks each minute; after 3 hours of driving since the day began or the last
 * "Cargo Inspected" remark it reminds the driver, at most every 30 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class CargoSecurementJobTest {
    private StubServer server;

    // Runs after every test, also after a failed one, so the next test in the same JVM does not
    // inherit the fixed clock or a running server.
    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        // The field is still null when the test failed before the server was started.
        if (server != null) server.stop();
    }

    // Every wait in the test goes through DriverSession.await with the same limits.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        DriverSession.await(condition, Duration.ofSeconds(2), 60_000);
    }

    @Test
    public void threeHoursOfDrivingInCanadaRemindDriverUntilCargoInspected() throws Exception {
        // The driver logs in at noon at the home terminal.
        DateTime noon = DateTime.now(DateTimeZone.forID("America/Toronto")).withTime(12, 0, 0, 0);
        // An offset, not a fixed time: the clock keeps running from noon, so login steps that wait
        // on time still advance. For example, at a real time of 09:30 the offset is plus 2.5 hours
        // and DateTime.now reads 12:00.
        DateTimeUtils.setCurrentMillisOffset(noon.getMillis() - System.currentTimeMillis());
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = component.getUserSessionManager().requireForegroundSession();
        Intent service = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (VtService.class.getName().equals(i.getComponent().getClassName())) service = i;
        }

        // At 17:00 the driver, under Canada's rules, has driven for 3 hours since the pre-trip inspection of the truck.
        DateTime now = noon.plusHours(5);
        // Fixed from here on, so the checks see exactly 17:00 and the Driving event at 16:00 adds
        // up to 3 hours, not a little more.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        session.getUserPreferenceUtil().setCountry(Country.Canada);
        component.getUserSessionManager().applySelectedVehicle(component.getAssetProvider().findByName("Truck 101").getId());
        // Reads the vehicle-bus data posted as a sticky event; with no such event posted this
        // throws a NullPointerException.
        VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        component.getEventFactory().createRemarkEvent(session, data, app.getString(R.string.dvir_completion_note,
                InspectionType.PRE_TRIP.getLabel(app), "Truck 101"), null, now.minusHours(3).minusMinutes(1)).save();
        // The Driving event is saved only after the remark shows as the first history entry. The
        // remark is dated 15:59, one minute before driving starts, so all three hours count after
        // the inspection note.
        await(() -> session.getHosAlgorithm().getFirstHistory().getEventType() == EventType.Remark);
        component.getEventFactory().createDutyStatusEvent(session, data, false, EventType.Driving, 43.65, -79.38, "Toronto, ON",
                null, 0, OdometerSource.Manual, now.minusHours(3)).save();
        await(() -> session.getHosAlgorithm().getFirstHistory().getEventType() == EventType.Driving);
        // The service is built only after both events are in history, so its cargo check sees the
        // full three hours.
        Robolectric.buildService(VtService.class, service).create();

        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] shown = new Intent[1];
        await(() -> (shown[0] = reminder(app)) != null);
        // setup takes the dialog through create, start and resume, as the reminder would be shown
        // to the driver.
        Robolectric.buildActivity(CargoSecurementWarningActivityDialog.class, shown[0]).setup();

        // The driver inspects the cargo; half an hour on, no driving counts since the remark.
        new CargoInspectedEvent(session, data, now, "Toronto, ON", 0, OdometerSource.ECU).execute();
        // The clock must not move until the inspection remark is in history; otherwise the next
        // check could still count the driving.
        await(() -> HistoryUtils.Companion.findLastCargoInspected(session.getHosAlgorithm().getHistory()) != null);
        // 31 minutes is past the 30-minute spacing, so only the inspection can keep a second
        // reminder from starting.
        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(31).getMillis());
        // Runs the main-looper tasks due in the next two minutes of simulated time, enough for a
        // check that runs each minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Gives background threads time to post their results; the idle below then runs them.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // reminder consumed every earlier start, so a non-null result here could only come from a
        // start after the inspection.
        assertNull(reminder(app));
    }

    // Returns the last start of the warning dialog, or null if there was none. Reading the queue
    // empties it, so each call sees only starts since the previous call.
    private static Intent reminder(Application app) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (CargoSecurementWarningActivityDialog.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }
}
