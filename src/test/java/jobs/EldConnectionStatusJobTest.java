/*
 * A Robolectric test that drives the vehicle-bus service for a truck whose device type is set to
 * Simulator. The service is started through VehicleBusHelper, and then built by hand from the
 * start intent Robolectric recorded. Progress is observed by polling the device connection status
 * table and the driver history. The first test follows the indicator dialog, the progress and
 * debug screens, and the stop. It checks that the service stop is recorded, the start preference
 * is cleared, the connected period is closed and a connect button leads back to the dialogs. The
 * second test counts ELD Login events across two start commands.
 */
package jobs;

import static jobs.EldConnectionJobTest.dialog;
import static jobs.EldConnectionJobTest.id;
import static jobs.EldConnectionJobTest.idle;
import static jobs.EldConnectionJobTest.startedVbusService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity;
import com.solnonia.vtlib.util.VbusProgressDialogActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.StartApp;

/**
 * Job 3.7 connection status, disconnect and debug screen: while the selected vehicle's ELD (the Simulator) is
 * connected, the driver taps the action bar's connection indicator and sees the device's details; from the
 * connection's progress he looks at the debug screen and stops the connection; the disconnected bar then offers to
 * connect again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class EldConnectionStatusJobTest {

    // Both fields are kept so that @After can release them even when a test fails midway.
    private DriverSession driver;
    private ServiceController<VbusService> service;

    @After
    public void logout() throws Exception {
        // Each step is guarded on null, so a test that failed before login or before building the
        // service still resets PartnerSession.
        if (service != null) service.destroy();
        if (driver != null) driver.close();
        PartnerSession.reset();
    }

    @Test
    public void indicatorShowsDeviceDetailsAndProgressStopsConnection() throws Exception {
        // Robolectric's media player shadow needs media info for each data source. This provider
        // returns an empty one for any source, so media the app loads does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        driver = DriverSession.login();
        Application app = RuntimeEnvironment.getApplication();
        IAsset truck = driver.component.getAssetProvider().findByName("Truck 101");
        truck.setVbusDeviceType("Simulator");
        driver.component.getEquipmentUtil().saveAsset(truck);
        // The saved Simulator type and the selection make getSelectedAsset return this truck to
        // startVbusService.
        driver.component.getUserSessionManager().applySelectedVehicle(truck.getId());
        driver.component.getVehicleBusHelper().startVbusService(driver.component.getUserSessionManager().getSelectedAsset(), true, true);
        // In Robolectric, starting a service only records the intent. The controller creates the
        // service from that recorded intent and delivers a start command with start id 1.
        service = Robolectric.buildService(VbusService.class, startedVbusService()).create().startCommand(0, 1);
        // The status table is written while the service connects, so the test polls once a second
        // for up to 60 s.
        await(() -> "CONNECTED".equals(lastStatus(truck.getId())));

        // connected, the indicator shows the device's details
        FragmentActivity home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        idle();
        shadowOf(home).clickMenuItem(id("vbus_connection_indicator"));
        TextView type = dialog(home, "VbusDeviceInfoDialog").getDialog().findViewById(id("vbusTypeConnected"));
        assertEquals("Simulator", type.getText().toString());

        // the connection's progress, which the service showed while it connected
        Activity progress = started(home, VbusProgressDialogActivity.class);
        assertEquals("Looking for Simulator", ((TextView) progress.findViewById(id("lookingForDeviceTV"))).getText().toString());
        progress.findViewById(id("standardCancelBtn")).performClick(); // "debug"
        Activity debug = started(progress, VbusServiceDebugActivity.class);
        TextView lastData = debug.findViewById(id("lastDataReceived"));
        // The debug screen fills lastDataReceived only once data arrives, so the test waits for
        // any text.
        await(() -> lastData.getText().length() > 0);

        progress.findViewById(id("standardNeutralBtn")).performClick(); // "stop connection"
        // The stop button only records a stop request in Robolectric; the controller's destroy
        // below is what runs the service's teardown.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(VbusService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(progress.isFinishing());
        assertFalse(driver.component.getDevicePrefs().isVbusPreviouslyStarted());
        service.destroy();
        // The field is cleared so that @After does not destroy the service a second time.
        service = null;
        await(() -> "DISCONNECTED".equals(lastStatus(truck.getId())));
        // The query has no asset filter: no row for any asset may stay CONNECTED without an end
        // timestamp.
        try (Cursor open = app.getContentResolver().query(VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), null,
                "connection_status = 'CONNECTED' AND end_timestamp IS NULL", null, null)) {
            assertEquals("the connected period is closed", 0, open.getCount());
        }

        // the bar over the screen offers to connect again, which opens the connection dialogs
        idle();
        DriverSession.find(home, "connectBtn").performClick();
        assertNotNull(dialog(home, "VbusSelectDeviceTypeDialog"));
    }

    /** The driver connects again while the service runs: the new connection logs in to the ELD again. */
    @Test
    public void startingAgainLogsInToTheEldAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        driver = DriverSession.login();
        IAsset truck = driver.component.getAssetProvider().findByName("Truck 101");
        truck.setVbusDeviceType("Simulator");
        driver.component.getEquipmentUtil().saveAsset(truck);
        driver.component.getUserSessionManager().applySelectedVehicle(truck.getId());
        // The time is taken before the start, so the count covers only logins from this test.
        DateTime start = DateTime.now();
        driver.component.getVehicleBusHelper().startVbusService(driver.component.getUserSessionManager().getSelectedAsset(), true, true);
        service = Robolectric.buildService(VbusService.class, startedVbusService()).create().startCommand(0, 1);
        await(() -> eldLogins(truck.getId(), start) >= 1);
        int first = eldLogins(truck.getId(), start);
        // Start id 2 delivers a second start to the running service, as a repeated connect would.
        service.startCommand(0, 2);
        await(() -> eldLogins(truck.getId(), start) > first);
    }

    // The range ends one minute past now, so events stamped just before the query are still
    // counted.
    private int eldLogins(long truck, DateTime start) {
        int n = 0;
        for (IDriverHistory h : driver.component.getDriverHistoryDao().getForAssetInRange(truck, start, DateTime.now().plusMinutes(1))) {
            if (h.getEventType() == EventType.Login) n++;
        }
        return n;
    }

    // The helper pops the next started activity recorded on from and fails unless its class is
    // cls. It then builds and sets up that activity with the same intent, so the activity reads
    // the extras it was given.
    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The status of the vehicle's latest device connection row. */
    private static String lastStatus(long asset) {
        // Sorting by begin_timestamp then _id, both descending, picks the newest row even when two
        // rows share a begin time. The helper returns null when the asset has no rows.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), new String[]{"connection_status"},
                "asset_id = ?", new String[]{String.valueOf(asset)}, "begin_timestamp DESC, _id DESC")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // Polls once a second and gives up after 60 s.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        DriverSession.await(condition, Duration.ofSeconds(1), 60_000);
    }
}
