/*
 * Checks that CalAmpVbusReader puts back together a bracketed packet that one read of the serial
 * stream splits in two. The test wraps fixed bytes in a Connection: a padding packet of 290 bytes,
 * then a packet with odometer, speed and position. It then calls isDataComplete on a fresh
 * VbusData until the odometer appears or four calls have been made.
 */
package ble.gatt;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.di.component.AppComponent;
import app.transport.stream.Connection;

import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hardwired CalAmp 4230: its packets come off the serial stream, at most 300 bytes a read. */
@RunWith(RobolectricTestRunner.class)
public class CalAmpVbusReaderTest {

    @After
    public void endProcess() {
        app.history.filter.HosFixture.endProcess();
    }

    @Test
    public void aPacketCutByTheEndOfOneReadIsReadWholeByTheNext() throws IOException {
        // a first packet of 290 bytes, so the first read ends inside the second packet
        StringBuilder first = new StringBuilder("[S:1;PAD:");
        // The builder stops at 289 characters, and the closing bracket added below makes the
        // packet 290 bytes. A 300-byte read therefore takes it plus only the first 10 bytes of the
        // next packet, "[OD:669523", which cuts inside the odometer value.
        while (first.length() < 289) {
            first.append('0');
        }
        InputStream serial = new ByteArrayInputStream((first + "][OD:6695234;VS:8000;LA:340692024;LO:-1183461234]").getBytes());
        // A Connection over the fixed bytes; writes go to a buffer nothing reads, and close does
        // nothing.
        Connection stream = new Connection() {
            @Override
            public InputStream getInputStream() {
                return serial;
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            @Override
            public void close() {
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        // A session proxy that answers every call with null.
        IUserSession session = (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(),
                new Class<?>[]{IUserSession.class}, (proxy, method, args) -> null);
        CalAmpVbusReader reader = new CalAmpVbusReader(app, component.getDevicePreferences(), session,
                new Handler(Looper.getMainLooper()), new VbusVehicle(7, VbusDeviceType.CalAmpSerial, false, false,
                RegulationMode.ELD, GpsSource.EITHER_DEVICE, null, "", "", "", "", ""),
                "Serial", stream, PublishSubject.<VbusData>create(), PublishSubject.<VbusData>create(), (message, retrying) -> { });
        try {
            // each read first waits a second for the reader thread, which may start late: a few reads take both packets
            VbusData reading = new VbusData();
            // At most four calls, and the loop stops as soon as a reading carries an odometer.
            // Each pass starts from a new VbusData, so nothing filled in by an earlier pass
            // carries over.
            for (int read = 0; read < 4 && reading.getOdometerKm() == null; read++) {
                reading = new VbusData();
                reader.isDataComplete(reading);
            }

            // OD:6695234 comes out as 6695.234 km, so the packet field is in thousandths of a
            // kilometre.
            assertEquals(Double.valueOf(6695.234), reading.getOdometerKm());
        } finally {
            // Runs even when the assertion fails, so the reader does not outlive the test.
            reader.dispose();
        }
    }
}
