package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.AbstractVbusDeviceManager;
import app.bluetooth.ConnectionFactory;
import ble.gatt.ReaderFactory;

import com.pt.sdk.UartService;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.VbusFirmwareProgressDialogActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/**
 * Job 3.7 ELD firmware update, up to the hand-over to the tracker's SDK: while the driver is not driving, the
 * Pacific Track connection's poll opens the firmware dialog, which asks the connection's updater for an update
 * (the SDK's check needs the vendor's API key and a tracker, neither of which is here). The driver stops the
 * update: the updater counts a retry and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class EldFirmwareJobTest {

    private DriverSession driver;

    @After
    public void logout() throws Exception {
        if (driver != null) driver.close();
        PartnerSession.reset();
    }

    @Test
    public void pollOpensFirmwareDialogThatAsksTheUpdater() throws Exception {
        driver = DriverSession.login();
        Application app = RuntimeEnvironment.getApplication();
        VbusVehicle vehicle = new VbusVehicle(driver.component.getAssetProvider().findByName("Truck 101").getId(),
                VbusDeviceType.PacificTrack, false, false, RegulationMode.ELD, GpsSource.EITHER_DEVICE,
                null, "00:11:22:33:44:55", "", "", "", "");
        // the tracker SDK binds its UART service; the host hands it over, with no tracker connected to it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.buildService(UartService.class).create().get().onBind(null));
        // VbusService's connection, as its ServiceModule builds it
        AbstractVbusDeviceManager connection = (AbstractVbusDeviceManager) new ConnectionFactory(driver.session,
                new DeviceManagerConnectionDbHelper(app), driver.component.getDevicePreferences(),
                new ReaderFactory(app, driver.component.getDevicePreferences(), driver.session),
                driver.component.getEldMalfunctionDao(), driver.component.getEventFactory())
                .createConnection(vehicle, new Handler(Looper.getMainLooper()));

        List<String> messages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("FW_UPGRADE_MESSAGE"));
            }
        }, new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"));

        connection.poll();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("firmware dialog started", started);
        assertEquals(VbusFirmwareProgressDialogActivity.class.getName(), started.getComponent().getClassName());
        VbusFirmwareProgressDialogActivity dialog = Robolectric.buildActivity(VbusFirmwareProgressDialogActivity.class, started).setup().get();
        assertEquals("asks the updater", "FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE", messages.get(0));
        View stop = dialog.findViewById(app.getResources().getIdentifier("standardNeutralBtn", "id", app.getPackageName()));
        assertEquals("the first attempt may be stopped", View.VISIBLE, stop.getVisibility());

        stop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains("FW_UPGRADE_STOP_UPGRADE"));
        assertTrue(dialog.isFinishing());
        assertEquals("the stop counts a retry", 1, connection.getRetryCount2());
    }
}
