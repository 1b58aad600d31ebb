/*
 * Collects vehicle readings through a client built from a host address and merges them into a
 * shared VbusData. start registers a retry listener, a time-set callback, a subscription and a
 * subscriber for each listed field, and two ECU callbacks. handleReading passes each non-null
 * value through updateField and applyFieldValue under lock, then stores the processData result.
 * onCanAddressFetched sets up the fault alarm and the FaultCodeListener. requestVin feeds vin,
 * which buildResultData copies into each result.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import c.a.a.b_2;

import app.bluetooth.StatusCallback;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;

class VbusSession extends VbusDataSource {
    /**
     * Log tag shared by this class and its listeners.
     */
    static final String TAG;
    private static final Duration retryDelay;
    /**
     * Fields that start subscribes to, each getting one FieldSubscribeCallback and one
     * VehicleDataSubscriber; the list cannot be modified.
     */
    private static final List<String> subscribedFields;
    String deviceName;
    /**
     * Address passed to the fault alarm setup, so it must be set before onCanAddressFetched runs.
     */
    String canAddress;
    /**
     * Copied into each result by buildResultData; it stays null until set.
     */
    String vin;
    /**
     * Guards VbusData updates here and in FaultCodeListener.
     */
    final Object lock = new Object();
    /**
     * Orders queued readings by comparing reading.a() values, so the queue head holds the
     * smallest.
     */
    private Comparator<QueuedReading> readingComparator = (first, second) -> first.reading.a().compareTo(second.reading.a());
    /**
     * 20 is only the initial capacity; the priority queue grows past it.
     */
    Queue<QueuedReading> pendingQueue = new PriorityBlockingQueue<>(20, this.readingComparator);

    private final b_2 slackCanClient;

    /**
     * A JSONException from the alarm setup is only logged, and the FaultCodeListener is registered
     * either way.
     */
    final void onCanAddressFetched() {
        try {
            b_2 client = this.slackCanClient;
            c.a.a.a.l.a_2 bus = c.a.a.a.l.a_2.CAN0;
            client.a(bus, c.a.a.a.l.b_2.ACTIVE, this.canAddress, 10, new FaultSetupCallback(this));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        this.slackCanClient.a(new FaultCodeListener(this));
    }

    /**
     * Pairs a field key with its reading so that pendingQueue can hold both.
     */
    static class QueuedReading {
        final String key;
        final c.a.a.a.t reading;

        QueuedReading(String str, c.a.a.a.t tVar) {
            this.key = str;
            this.reading = tVar;
        }
    }

    @Override
    public void dispose() {
        // Teardown makes three calls on the client in the fixed order c, b, a.
        this.slackCanClient.c();
        this.slackCanClient.b();
        this.slackCanClient.a();
    }

    @Override
    protected VbusData buildResultData() {
        // The parent builds the data and this adds vin, which is null if no VIN was fetched.
        VbusData resultData = super.buildResultData();
        resultData.setVin(this.vin);
        return resultData;
    }

    VbusSession(Context context, VtDevicePreferences vtDevicePreferences, IUserSession iUserSession, Handler handler, VbusVehicle vbusVehicle, String str, InetAddress inetAddress, io.reactivex.Observer<VbusData> observer, io.reactivex.Observer<VbusData> observer2, StatusCallback statusCallback) {
        super(context, vtDevicePreferences, iUserSession, handler, vbusVehicle, str, observer, observer2, statusCallback);
        // The client is built from the textual host address of the given InetAddress.
        this.slackCanClient = new b_2(inetAddress.getHostAddress());
    }

    static {
        TAG = "S";
        retryDelay = Duration.standardSeconds(3L);
        ArrayList arrayList = new ArrayList();
        arrayList.add("EngineSpeed");
        arrayList.add("TotalDistance_HOS");
        arrayList.add("TotalEngineHours");
        arrayList.add("VehicleSpeed");
        subscribedFields = Collections.unmodifiableList(arrayList);
    }

    @Override
    public void start() {
        this.slackCanClient.a(5000, new TimedRetryListener(this));
        this.slackCanClient.a(DateTime.now(), new DigiTimeSetCallback(this));
        // Four fields are listed, so this registers eight handlers; applyFieldValue handles many
        // more keys than these.
        for (final String field : subscribedFields) {
            this.slackCanClient.a(field, 2, new FieldSubscribeCallback(this, field));
            this.slackCanClient.a(field, new VehicleDataSubscriber(this, field));
        }
        this.slackCanClient.a(new PrimaryEcuCallback(this));
        this.slackCanClient.a(c.a.a.a.l.a_2.CAN0, new SecondaryEcuCallback(this));
    }

    /**
     * Maps a field key to its VbusData setter, converting the value where needed. Speed, distance
     * and engine hours also get a timestamp.
     */
    private void applyFieldValue(VbusData data, String fieldKey, Double fieldVal) {
        // Java monitors are re-entrant, so taking the lock again when called from updateField does
        // not block.
        synchronized (this.lock) {
            switch (fieldKey) {
                case "BatteryPotential":
                    data.setBatteryPotential(fieldVal);
                    break;
                case "EngineCoolantTemp":
                    data.setEngineCoolantTemp(fieldVal);
                    break;
                case "EngineOilPressure":
                    data.setEngineOilPressure(fieldVal);
                    break;
                case "EngineSpeed":
                    data.setEngineSpeed(Double.valueOf(fieldVal));
                    data.setEngineSpeedTimestamp(DateTime.now());
                    break;
                case "FuelEconomy":
                    data.setFuelEconomy(fieldVal);
                    break;
                case "FuelLevel":
                    // intValue truncates, so 57.9 becomes 57.
                    data.setFuelLevel(Integer.valueOf(fieldVal.intValue()));
                    break;
                case "FuelRate":
                    data.setFuelRate(fieldVal);
                    break;
                case "HiResTotalDistance":
                    // Divides by 1000, so 12345.0 is stored as 12.345.
                    data.setHiResTotalDistance(fieldVal.doubleValue() / 1000.0d);
                    break;
                case "IgnitionSwitchStatus":
                    boolean ignitionOn = false;
                    // Any nonzero value counts as on, so 2.0 yields true.
                    if (fieldVal.doubleValue() != 0.0d) {
                        ignitionOn = true;
                    }
                    data.setIgnitionOn(Boolean.valueOf(ignitionOn));
                    break;
                case "ParkingBrake":
                    // The cast truncates toward zero, so 1.7 becomes 1.
                    data.setParkingBrake(Integer.valueOf((int) fieldVal.doubleValue()));
                    break;
                case "PTOStatus":
                    boolean ptoEngaged = false;
                    if (fieldVal.doubleValue() != 0.0d) {
                        ptoEngaged = true;
                    }
                    data.setPtoEngaged(Boolean.valueOf(ptoEngaged));
                    break;
                case "SeatBelt":
                    // Only exactly 1.0 counts as fastened, so 2.0 yields false.
                    data.setSeatBeltFastened(Boolean.valueOf(fieldVal.doubleValue() == 1.0d));
                    break;
                case "Throttle":
                    data.setThrottle(fieldVal);
                    break;
                case "TotalDistance_HOS":
                    data.setTotalDistance(fieldVal);
                    data.setTotalDistanceTimestamp(DateTime.now());
                    break;
                case "TotalFuelUsed":
                    data.setTotalFuelUsed(fieldVal);
                    break;
                case "TotalEngineHours":
                    data.setEngineHours(Double.valueOf(fieldVal.doubleValue()));
                    data.setEngineHoursTimestamp(DateTime.now());
                    break;
                case "TransCurrentGear":
                    data.setCurrentGear(Integer.valueOf((int) fieldVal.doubleValue()));
                    break;
                case "TripDistance":
                    data.setTripDistance(fieldVal);
                    break;
                case "VehicleSpeed":
                    data.setVehicleSpeed(fieldVal);
                    data.setVehicleSpeedTimestamp(DateTime.now());
                    break;
                // Unknown keys leave the data unchanged and are logged only at verbose level.
                default:
                    String tag = TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("unknown fieldKey: ");
                    sb.append(fieldKey);
                    sb.append(" fieldVal: ");
                    sb.append(fieldVal);
                    Log.v(tag, sb.toString());
                    break;
            }
        }
    }

    void requestVin(String address) {
        // The VIN is requested from the given address, and VinFetchCallback receives the result.
        this.slackCanClient.a(address, "VIN", new VinFetchCallback(this));
    }

    void handleReading(String fieldKey, c.a.a.a.t reading) {
        Double valueB = reading.b();
        // Readings without a value are dropped and leave VbusData untouched.
        if (valueB != null) {
            updateField(fieldKey, valueB);
        }
    }

    private void updateField(String fieldKey, Double fieldVal) {
        synchronized (this.lock) {
            applyFieldValue(getVbusData(), fieldKey, fieldVal);
            // Running the update and the processData replacement under one lock keeps this
            // read-modify-write whole relative to FaultCodeListener.
            setVbusData(processData(getVbusData()));
        }
    }
}
