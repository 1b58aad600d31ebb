/*
 * Builds one ConnectionFactory from the Robolectric application's component and asks it for a
 * connection for every VbusDeviceType, comparing the class it returns with the table in EXPECTED.
 * Each vehicle differs only in its device type, so the type alone decides the class. NONE is
 * handled on its own: it must throw IllegalArgumentException rather than return anything.
 * EXPECTED.get yields null for a missing key, while a returned object always has a class. So every
 * enum value other than NONE needs an entry in the table, or the test fails for that type.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.di.component.AppComponent;

import ble.gatt.ReaderFactory;

import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each ELD device type the equipment screen offers reaches the connection for its transport:
 * BLE GATT devices a DeviceConnection, classic Bluetooth RFCOMM devices a SocketConnection, USB accessories a
 * UsbAccessoryConnection, the vendor SDKs and broadcast or Wi-Fi devices their own managers, the Simulator its
 * polling connection; None has no connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFactoryTest {

    /**
     * An EnumMap keyed by device type. Types with similar names can need different classes, as
     * CalAmpLmu4230BTLE and CalAmpLmu4230BT do, so each type is listed on its own rather than by
     * family.
     */
    private static final Map<VbusDeviceType, Class<?>> EXPECTED = new EnumMap<>(VbusDeviceType.class);

    static {
        EXPECTED.put(VbusDeviceType.Astus, BluetoothDeviceManager.class);
        EXPECTED.put(VbusDeviceType.ATBS_Interpreter, DirectSocketConnection.class);
        EXPECTED.put(VbusDeviceType.MGNOBD, DirectSocketConnection.class);
        EXPECTED.put(VbusDeviceType.Atlas, PacificTrackConnection.class);
        EXPECTED.put(VbusDeviceType.MGNOBDBA, PacificTrackConnection.class);
        EXPECTED.put(VbusDeviceType.PacificTrack, PacificTrackConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAU7, PublicSocketConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAx9_J1939, PublicSocketConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAx9_OBD2, PublicSocketConnection.class);
        EXPECTED.put(VbusDeviceType.CartasiteRovrDt9_J1939, PublicSocketConnection.class);
        EXPECTED.put(VbusDeviceType.CartasiteRovrDt9_OBD2, PublicSocketConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAK11, GarmelixConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAK11_OBDII, GarmelixConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX11, GarmelixConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX11_OBDII, GarmelixConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX7B, DirectDeviceConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX7B_OBDII, DirectDeviceConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX9_BLE, DirectDeviceConnection.class);
        EXPECTED.put(VbusDeviceType.ATrackAX9_BLE_OBDII, DirectDeviceConnection.class);
        EXPECTED.put(VbusDeviceType.AZUGA, AzugaDeviceManager.class);
        EXPECTED.put(VbusDeviceType.CalAmpCmfMDT, LmuConnection.class);
        EXPECTED.put(VbusDeviceType.CalAmpVSeries, LmuConnection.class);
        EXPECTED.put(VbusDeviceType.CalAmpLMU3640, StandardBluetoothDeviceManager.class);
        EXPECTED.put(VbusDeviceType.CalAmpLmu4230BTLE, StandardBluetoothDeviceManager.class);
        EXPECTED.put(VbusDeviceType.CalAmpLmu4230BT, BluetoothSocketConnection.class);
        EXPECTED.put(VbusDeviceType.CalAmpSerial, ParcelFileDescriptorConnection.class);
        EXPECTED.put(VbusDeviceType.DigiWVA, WvaConnection.class);
        EXPECTED.put(VbusDeviceType.ELM325_J1708, BluetoothSocketConnector.class);
        EXPECTED.put(VbusDeviceType.ELM327_J1939, BluetoothSocketConnector.class);
        EXPECTED.put(VbusDeviceType.ELM327_J1939_GREEN, BluetoothSocketConnector.class);
        EXPECTED.put(VbusDeviceType.ELM327_OBD2, BluetoothSocketConnector.class);
        EXPECTED.put(VbusDeviceType.GenX6, BluetoothDeviceConnection.class);
        EXPECTED.put(VbusDeviceType.Priratia, BluetoothConnection.class);
        EXPECTED.put(VbusDeviceType.Geotab, ParcelFileConnection.class);
        EXPECTED.put(VbusDeviceType.IOSiX, BleDataConnection.class);
        EXPECTED.put(VbusDeviceType.LytxSV2, WifiConnection.class);
        EXPECTED.put(VbusDeviceType.Simulator, SimulatorConnection.class);
        EXPECTED.put(VbusDeviceType.Xirgo, XirgoConnection.class);
    }

    @Test
    public void everyDeviceTypeReachesTheConnectionForItsTransport() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        // no driver is needed to pick the connection: a session that answers nothing
        IUserSession session = (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(),
                new Class<?>[]{IUserSession.class}, (proxy, method, args) -> null);
        // The factory and its ReaderFactory share the same inert session. A proxy handler's null
        // for a method returning a primitive throws NullPointerException, so picking a connection
        // must only call session methods that return objects or nothing.
        ConnectionFactory factory = new ConnectionFactory(session, new DeviceManagerConnectionDbHelper(app),
                component.getDevicePreferences(), new ReaderFactory(app, component.getDevicePreferences(), session),
                component.getEldMalfunctionDao(), component.getEventFactory());
        // A Handler on the main looper, handed to every connection created; Robolectric runs that
        // looper on the test thread.
        Handler handler = new Handler(Looper.getMainLooper());

        for (VbusDeviceType type : VbusDeviceType.values()) {
            VbusVehicle vehicle = new VbusVehicle(7, type, false, false, RegulationMode.ELD, GpsSource.EITHER_DEVICE,
                    null, "00:11:22:33:44:55", "", "", "", "");
            // fail throws AssertionError, which the IllegalArgumentException catch lets through,
            // so a NONE that returns a connection fails the test. The continue keeps NONE out of
            // the table lookup below.
            if (type == VbusDeviceType.NONE) {
                try {
                    factory.createConnection(vehicle, handler);
                    fail("a vehicle without an ELD device has no connection");
                } catch (IllegalArgumentException expected) {
                }
                continue;
            }
            // The type name is the failure message, so a mismatch names the device type whose
            // mapping changed.
            assertEquals(type.name(), EXPECTED.get(type), factory.createConnection(vehicle, handler).getClass());
        }
    }
}
