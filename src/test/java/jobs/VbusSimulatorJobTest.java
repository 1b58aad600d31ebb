package jobs;

import static jobs.EldConnectionJobTest.button;
import static jobs.EldConnectionJobTest.click;
import static jobs.EldConnectionJobTest.dialog;
import static jobs.EldConnectionJobTest.home;
import static jobs.EldConnectionJobTest.id;
import static jobs.EldConnectionJobTest.startedVbusService;
import static jobs.EldConnectionJobTest.switchTruck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.event.VbusDataEvent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.activities.OneMinuteConfirmOnDutyActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.services.service_vbus.VbusService;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.StartApp;

/**
 * Job 3.7: the driver picks the app's Simulator device in the connection dialogs. VbusService, started by the intent
 * VehicleBusHelper.startVbusService sends, streams vehicle data: VbusData on the event bus, vbus_data rows, and
 * the automatic power-on and driving events in driver_history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class VbusSimulatorJobTest {
    private DriverSession driver;
    private ServiceController<VbusService> service;

    @Before
    public void logIn() throws Exception {
        // the host's media player plays the app's connect and disconnect sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        driver = DriverSession.login();
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
        if (driver != null) driver.close();
    }

    @Test
    public void simulatorStreamsDataAndRecordsAutomaticDriving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the driver taps the truck on the HOS tile, takes Truck 101 (no ELD), Manual connection, Simulator, Yes
        FragmentActivity home = home(driver);
        switchTruck(home, "Truck 101");
        button(dialog(home, "ManualConnection"), AlertDialog.BUTTON_POSITIVE);
        DialogFragment brands = dialog(home, "VbusSelectDeviceTypeDialog");
        ListView list = ((AlertDialog) brands.getDialog()).getListView();
        int simulator = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Simulator".equals(list.getItemAtPosition(i))) simulator = i;
        }
        assertTrue("Simulator listed", simulator >= 0);
        list.performItemClick(list.getAdapter().getView(simulator, null, list), simulator, simulator);
        button(brands, AlertDialog.BUTTON_POSITIVE);
        DateTime start = DateTime.now();
        button(dialog(home, "SimulatorConfirmationDialog"), AlertDialog.BUTTON_POSITIVE);

        IAsset truck = driver.component.getAssetProvider().findByName("Truck 101");
        assertEquals("Simulator", truck.getVbusDeviceType());
        Intent started = startedVbusService();
        assertNotNull("VbusService started", started);
        service = Robolectric.buildService(VbusService.class, started).create().startCommand(0, 1);

        // the simulator powers on (speed 0) for 10 s, then drives at 100-150
        for (long end = System.currentTimeMillis() + 60_000; recorded(truck.getId(), start, EventType.Driving, RecordOrigin.Auto) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }

        assertTrue(EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData().getSpeed() >= 100);
        try (Cursor rows = app.getContentResolver().query(VtContract.VbusDataTable.getUri(), null, null, null, null)) {
            assertTrue(rows.getCount() > 0);
        }
        IDriverHistory powerOn = recorded(truck.getId(), start, EventType.PowerOn, RecordOrigin.Auto);
        IDriverHistory driving = recorded(truck.getId(), start, EventType.Driving, RecordOrigin.Auto);
        assertNotNull("power-on event", powerOn);
        assertNotNull("automatic driving event", driving);
        assertTrue(driving.getEventTime().isAfter(powerOn.getEventTime()));

        // the prompt VbusConnectionHandler raises once the truck has stood still (the simulator drives for an hour
        // first, so the test opens it with the handler's intent): Yes answers its question by recording On Duty
        DateTime stopped = DateTime.now();
        Robolectric.buildActivity(OneMinuteConfirmOnDutyActivityDialog.class, new Intent(app, OneMinuteConfirmOnDutyActivityDialog.class)
                .putExtra("ON_DUTY_TIMER_START_TIME", stopped).putExtra("NO_VBUS_DATA_RECEIVED", false)).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) prompt.findViewById(android.R.id.message)).getText().toString();
        assertTrue(question, question.contains("on duty"));
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        DriverSession.await(() -> recorded(truck.getId(), stopped, EventType.OnDuty, RecordOrigin.Driver) != null);
    }

    /** The event of this type and origin the app recorded for the vehicle since start, or null. */
    private static IDriverHistory recorded(long truck, DateTime start, EventType type, RecordOrigin origin) {
        for (IDriverHistory h : VtApplication.Companion.getInstance().getAppComponent().getDriverHistoryDao()
                .getForAssetInRange(truck, start.minusMinutes(1), DateTime.now().plusMinutes(1))) {
            if (h.getEventType() == type && h.getRecordOrigin() == origin) return h;
        }
        return null;
    }
}
