/*
 * Tests Elm327VbusManager over an in-memory Adapter that records each command it receives and
 * queues a scripted reply for it. Two tests call processData and parseVbusData directly, with the
 * required-vars preference set to ODOMETER only. The third calls calculateEngineHours, which runs
 * the init queue over the adapter. It then checks the status messages collected through the
 * manager's callback, the initialized flag and the commands that were sent.
 */
package ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.di.component.AppComponent;
import app.transport.stream.Connection;

import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.utils.protocol.VbusRequest;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.TotalDistance;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ELM327 init queue on the Bluetooth stream: each command is sent until it succeeds or the error limit trips. */
@RunWith(RobolectricTestRunner.class)
public class Elm327VbusManagerTest {

    /**
     * An adapter that answers "?" to the reset command and "OK" to the others; its link drops after 200
     * commands.
     */
    private static final class Adapter implements Connection {
        /**
         * Every complete command received, in order and without its carriage return; the
         * error-limit test counts the entries here.
         */
        final List<String> commands = new ArrayList<>();
        /**
         * Reply bytes not yet read; a reply is queued only once its command's carriage return
         * arrives.
         */
        private final ArrayDeque<Byte> answer = new ArrayDeque<>();
        /**
         * Characters of the command being written, held until a carriage return ends it.
         */
        private final StringBuilder line = new StringBuilder();

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() {
                    // Returns -1, the end-of-stream value, when nothing is queued, instead of
                    // blocking. The replies are ASCII, so every byte comes out non-negative.
                    return answer.isEmpty() ? -1 : answer.poll();
                }

                @Override
                public int available() {
                    return answer.size();
                }
            };
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // Checked before anything is stored: once 200 commands are recorded, every
                    // later byte written throws, like a link that has dropped.
                    if (commands.size() == 200) {
                        throw new IOException("link lost");
                    }
                    if (b != '\r') {
                        line.append((char) b);
                        return;
                    }
                    commands.add(line.toString());
                    // "AT Z" is answered with a question mark and every other command with OK.
                    // Each reply ends with two carriage returns and the '>' prompt.
                    for (byte c : (line.toString().equals("AT Z") ? "?\r\r>" : "OK\r\r>").getBytes()) {
                        answer.add(c);
                    }
                    // Emptied so the next command starts from nothing.
                    line.setLength(0);
                }
            };
        }

        @Override
        public void close() {
        }
    }

    /**
     * Messages passed to the status callback of managers built by manager(), in order.
     */
    private final List<String> statuses = new ArrayList<>();

    @After
    public void endProcess() {
        app.history.filter.HosFixture.endProcess();
    }

    /**
     * Builds a manager for an ELM327_OBD2 vehicle with a Bluetooth address, talking over the given
     * adapter. It reports status messages into statuses, and its session proxy returns null for
     * every call.
     */
    private Elm327VbusManager manager(Adapter adapter) {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = (IUserSession) Proxy.newProxyInstance(IUserSession.class.getClassLoader(),
                new Class<?>[]{IUserSession.class}, (proxy, method, args) -> null);
        return new Elm327VbusManager(app, component.getDevicePreferences(), session,
                new Handler(Looper.getMainLooper()), new VbusVehicle(7, VbusDeviceType.ELM327_OBD2, false, false,
                RegulationMode.ELD, GpsSource.EITHER_DEVICE, null, "00:11:22:33:44:55", "", "", "", ""),
                "BT", adapter, PublishSubject.<VbusData>create(), PublishSubject.<VbusData>create(),
                (message, retrying) -> statuses.add(message));
    }

    @Test
    public void aReadingWithoutSpeedIsIncompleteEvenWhenSpeedIsNotAmongTheRequiredFields() {
        // commit writes the set synchronously, so it is stored before the manager is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("preference_required_vars_key", new HashSet<>(Collections.singletonList("ODOMETER"))).commit();
        VbusData reading = new VbusData();
        // The odometer is set and speed is left null, so ODOMETER, the only required field, is
        // present.
        reading.setOdometer(1200.0);

        // an incomplete reading comes back as is, to be filled further
        assertSame(reading, manager(new Adapter()).processData(reading));
    }

    @Test
    public void anOdometerOfZeroAfterAKnownOdometerIsIgnored() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("preference_required_vars_key", new HashSet<>(Collections.singletonList("ODOMETER"))).commit();
        Elm327VbusManager manager = manager(new Adapter());
        VbusData reading = new VbusData();
        reading.setOdometer(50000.0);
        reading.setSpeed(0.0);
        // Speed is set this time, so this reading is not the incomplete case above, and 50000 is
        // the odometer the manager holds.
        manager.processData(reading);

        // the adapter answers the total distance request with a faulty 0
        manager.parseVbusData(new VbusRequest(new TotalDistance() {
            @Override
            public String getCalculatedResult() {
                return "0.0";
            }
        }));

        // The manager's current data still holds 50000 after the answer of 0.
        assertEquals(50000.0, manager.getVbusData().getOdometerKm(), 0);
    }

    @Test
    public void aResetTheAdapterKeepsRefusingEndsInitAtTheErrorLimit() {
        Adapter adapter = new Adapter();
        Elm327VbusManager manager = manager(adapter);

        // what the reader thread runs before its first read
        manager.calculateEngineHours();

        // Exactly one status message, the timeout, sent when the error limit ends init.
        assertEquals(Collections.singletonList("ELM connection timed out"), statuses);
        assertFalse(manager.initialized);
        // the probe, then the reset once per counted error: the limit trips on the 31st in a row
        assertEquals(31, Collections.frequency(adapter.commands, "AT Z"));
        // 32 commands make 31 resets plus one other. That is far below the adapter's 200-command
        // drop, so the error limit ends init, not an IOException.
        assertEquals(32, adapter.commands.size());
    }
}
