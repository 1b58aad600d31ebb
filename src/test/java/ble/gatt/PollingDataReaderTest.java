package ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.ConnectionFactory;
import app.bluetooth.VehicleConnection;
import app.di.component.AppComponent;

import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import io.reactivex.observers.TestObserver;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Simulator's reader hands each record to the connection's streams by the base reader's rule: a complete
 * live record goes to the vbus data stream the processing subscribes to, a cached one to the other stream, an
 * incomplete one stays with the reader to be filled; after a complete record the reader starts a fresh one that
 * keeps only the manager name and VIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingDataReaderTest {

    @Test
    public void completeRecordsReachTheirStreamIncompleteOnesStay() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(),
                new Class<?>[]{IUserSession.class}, (proxy, method, args) -> null);
        ReaderFactory readers = new ReaderFactory(app, component.getDevicePreferences(), session);
        VehicleConnection connection = new ConnectionFactory(session, new DeviceManagerConnectionDbHelper(app),
                component.getDevicePreferences(), readers, component.getEldMalfunctionDao(), component.getEventFactory())
                .createConnection(new VbusVehicle(7, VbusDeviceType.Simulator, false, false, RegulationMode.ELD,
                        GpsSource.EITHER_DEVICE, null, "", "", "", "", ""), new Handler(Looper.getMainLooper()));
        PollingDataReader reader = (PollingDataReader) readers.createSimulatorReader();
        TestObserver<VbusData> live = connection.vbusDataStream().test();
        TestObserver<VbusData> cached = connection.vbusStatusStream().test();

        VbusData partial = new VbusData();
        assertSame(partial, reader.processVbusData(partial, false));
        live.assertNoValues();
        cached.assertNoValues();

        VbusData record = PollingDataReader.getVbusProcessor(reader).generateVbusData();
        VbusData next = reader.processVbusData(record, false);
        live.assertValues(record);
        cached.assertNoValues();
        assertEquals("3B7HC13Z2WG155910", next.getVin());
        assertEquals("Simulator", next.getManagerName());
        assertNull(next.getSpeed());

        VbusData stored = PollingDataReader.getVbusProcessor(reader).generateVbusData();
        reader.processVbusData(stored, true);
        cached.assertValues(stored);
        live.assertValueCount(1);
    }
}
