package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.di.component.AppComponent;
import app.event.VbusDataEvent;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StubServer;
import start.StartApp;

/**
 * Job 3.7: the selected vehicle's ELD is the app's Simulator device. VbusService, started by the intent
 * VehicleBusHelper.startVbusService sends, streams vehicle data: VbusData on the event bus, vbus_data rows, and
 * the automatic power-on and driving events in driver_history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class VbusSimulatorJobTest {
    private StubServer server;
    private ServiceController<VbusService> service;

    @Before
    public void logIn() throws Exception {
        // the host's media player plays the app's connect and disconnect sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        component.getSyncRequestManager().requestSync(component.getAccountStore().findAccountByName("driver1@demo"),
                SyncObjectType.ASSET, ServerRequestType.FULL_SYNC);
        DriverSession.await(() -> component.getAssetProvider().findByName("Truck 101") != null);
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
        if (server != null) server.stop();
    }

    @Test
    public void simulatorStreamsDataAndRecordsAutomaticDriving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        // the equipment dialog saves the vehicle's ELD device; the driver then picks the vehicle
        IAsset truck = component.getAssetProvider().findByName("Truck 101");
        truck.setVbusDevice("Simulator");
        component.getEquipmentUtil().saveAsset(truck);
        component.getUserSessionManager().applySelectedVehicle(truck.getId());
        assertEquals("Simulator", component.getUserSessionManager().getSelectedAsset().getVbusDevice());

        DateTime start = DateTime.now();
        component.getVehicleBusHelper().startVbusService(component.getUserSessionManager().getSelectedAsset(), true, false);
        Intent started = shadowOf(app).getNextStartedService();
        while (!VbusService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        service = Robolectric.buildService(VbusService.class, started).create().startCommand(0, 1);

        // the simulator powers on (speed 0) for 10 s, then drives at 100-150
        for (long end = System.currentTimeMillis() + 60_000; recorded(truck.getId(), start, EventType.Driving) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }

        assertTrue(EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData().getSpeed() >= 100);
        try (Cursor rows = app.getContentResolver().query(VtContract.VbusDataTable.getUri(), null, null, null, null)) {
            assertTrue(rows.getCount() > 0);
        }
        IDriverHistory powerOn = recorded(truck.getId(), start, EventType.PowerOn);
        IDriverHistory driving = recorded(truck.getId(), start, EventType.Driving);
        assertNotNull("power-on event", powerOn);
        assertNotNull("automatic driving event", driving);
        assertTrue(driving.getEventTime().isAfter(powerOn.getEventTime()));
    }

    /** The automatic event of this type the app recorded for the vehicle since start, or null. */
    private static IDriverHistory recorded(long truck, DateTime start, EventType type) {
        for (IDriverHistory h : VtApplication.Companion.getInstance().getAppComponent().getDriverHistoryDao()
                .getForAssetInRange(truck, start.minusMinutes(1), DateTime.now().plusMinutes(1))) {
            if (h.getEventType() == type && h.getRecordOrigin() == RecordOrigin.Auto) return h;
        }
        return null;
    }
}
