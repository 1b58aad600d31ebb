package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.bluetooth.AbstractVbusDeviceManager;
import app.bluetooth.ConnectionFactory;

import ble.gatt.ReaderFactory;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.StartApp;

/** Job 3.7: pair the vehicle's ELD through the connection dialogs (BLE scan on the host's Bluetooth shadows); a USB ELD reconnects on power. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class EldConnectionJobTest {

    private DriverSession driver;

    @After
    public void logout() throws Exception {
        if (driver != null) {
            driver.close();
        }
        PartnerSession.reset();
    }

    /**
     * The driver picks a vehicle without an ELD on the HOS tile; the app offers a manual connection, the driver
     * takes the offered brand, picks the device the BLE scan found: the vehicle keeps the device's type, name and
     * MAC, and VbusService is started for it (no odometer asked: the vehicle takes its odometer from the ELD).
     */
    @Test
    public void pairBleDeviceFromHosTile() throws Exception {
        driver = DriverSession.login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        FragmentActivity home = home(driver);
        switchTruck(home, "Truck 102");

        button(dialog(home, "ManualConnection"), AlertDialog.BUTTON_POSITIVE);
        button(dialog(home, "VbusSelectDeviceTypeDialog"), AlertDialog.BUTTON_POSITIVE);
        DialogFragment scan = dialog(home, "BleDeviceScanDialog");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setName("OBD 7");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:AA:BB:DD");
        shadowOf(other).setName("Headset");
        // the first advertises the brand's service (16-bit UUID 0xFFF0), the other one another service
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(device, -60, new byte[]{3, 3, (byte) 0xF0, (byte) 0xFF, 0});
            cb.onLeScan(other, -50, new byte[]{3, 3, (byte) 0x0D, (byte) 0x18, 0});
        }
        idle();
        ListView found = scan.getDialog().findViewById(id("scanListView"));
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle();

        IAsset truck = driver.component.getAssetProvider().findByName("Truck 102");
        assertEquals("the brand offered to a vehicle without one", "Priratia", truck.getVbusDeviceType());
        assertEquals("00:11:22:AA:BB:CC", truck.getVbusMacAddress());
        assertEquals("OBD 7", truck.getVbusDeviceName());
        Intent started = startedVbusService();
        assertNotNull("VbusService started", started);
        assertEquals(truck.getId(), ((IAsset) started.getSerializableExtra("EXTRA_SELECTED_VEHICLE")).getId());
    }

    /**
     * A USB-accessory ELD (Geotab) that is not connected tries again when the phone's power comes back: the
     * receiver hands the connect to the worker handler 3 s later and returns at once.
     */
    @Test
    public void powerConnectedReconnectsTheUsbDeviceThreeSecondsLater() throws Exception {
        driver = DriverSession.login();
        Application app = RuntimeEnvironment.getApplication();
        ConnectionFactory factory = new ConnectionFactory(driver.session, new DeviceManagerConnectionDbHelper(app),
                driver.component.getDevicePreferences(), new ReaderFactory(app, driver.component.getDevicePreferences(), driver.session),
                driver.component.getEldMalfunctionDao(), driver.component.getEventFactory());
        AbstractVbusDeviceManager usb = (AbstractVbusDeviceManager) factory.createConnection(new VbusVehicle(7, VbusDeviceType.Geotab,
                false, false, RegulationMode.ELD, GpsSource.EITHER_DEVICE, null, "", "", "", "", ""), new Handler(Looper.getMainLooper()));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(usb.isConnecting());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(usb.isConnecting());
        } finally {
            usb.dispose();
        }
    }

    /** The HOS dashboard, once the login's sync has left the driver's permissions readable (the HOS tile reads them once). */
    static FragmentActivity home(DriverSession driver) throws InterruptedException {
        DriverSession.await(() -> driver.component.getUserUtils().isDriver(driver.session.getUserPreferenceUtil()));
        FragmentActivity home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        idle();
        return home;
    }

    /** Taps the truck on the HOS tile and switches to the vehicle; taps again when the tap is lost (about one run in ten, cause not found). */
    static void switchTruck(FragmentActivity home, String vehicle) {
        for (int tap = 0; tap < 3 && home.getSupportFragmentManager().findFragmentByTag("switchTruckDialogFragment") == null; tap++) {
            click(DriverSession.find(home, "truckIdTV"));
        }
        DialogFragment switcher = dialog(home, "switchTruckDialogFragment");
        ((EditText) switcher.getDialog().findViewById(id("vehicleNameACT"))).setText(vehicle);
        click(switcher.getDialog().findViewById(id("changeVehicleSaveBtn")));
    }

    static Intent startedVbusService() {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (VbusService.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown; fragments: " + activity.getSupportFragmentManager().getFragments(), d);
        return d;
    }

    static void button(DialogFragment fragment, int which) {
        click(((AlertDialog) fragment.getDialog()).getButton(which));
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static void click(View view) {
        idle();
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
