/*
 * Links a Priratia WQServiceClient to the shared VbusDataSource pipeline. start schedules a
 * ConnectRunnable on the worker handler and registers a BLE callback helper. It also installs a
 * GeoDataListener as the client's data handler. Each reading that reaches onReadingReceived is
 * copied field by field into vbusData and passed through processVbusData. dispose reverses start:
 * it disconnects the client, unregisters the helper, then lets the parent drop its preference
 * listener.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.priratia.wqlib.ObdReading;
import com.priratia.wqlib.WQServiceClient;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import io.reactivex.Observer;

import org.joda.time.DateTime;

/**
 * Feeds readings from the Priratia library into the shared vbusData. After each one, the record
 * becomes whatever processVbusData returns.
 */
public final class PriratiaVbusSource extends VbusDataSource {
    /**
     * Fixed to "PriratiaLibDataReader" by the constructor and used for every Log.e call in this
     * class.
     */
    private final String logTag;
    private final com.priratia.wqlib.DataHandler dataListener;

    /**
     * Static accessor for the private log tag, for callers outside this class.
     */
    public static final String getLogTag(PriratiaVbusSource source) {
        return source.logTag;
    }

    private final PriratiaBleCallback bluetoothHelper;
    private final BluetoothDevice bluetoothDevice;

    @Override
    public void dispose() {
        // An IllegalStateException from disconnect is logged, and it is sent to ErrorLogger only
        // in debug mode. Unregistering the helper and super.dispose still run after it.
        try {
            WQServiceClient.getInstance().disconnect();
        } catch (IllegalStateException e) {
            Log.e(this.logTag, "Failed to disconnect");
            if (getDevicePrefs().isDebugMode()) {
                ErrorLogger.INSTANCE.logThrowable(e);
            }
        }
        bluetoothHelper.unregister(getContext());
        super.dispose();
    }

    public final BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    /**
     * The listener and helper both receive this source and the same worker handler, so their
     * callbacks can be posted to the thread that start uses for connecting.
     */
    public PriratiaVbusSource(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice, Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        bluetoothDevice = btDevice;
        logTag = "PriratiaLibDataReader";
        dataListener = new GeoDataListener(this, workerHandler);
        bluetoothHelper = new PriratiaBleCallback(this, workerHandler, errorHandler, devicePreferences);
    }

    /**
     * Static entry point that forwards a reading to the private updateFromReading.
     */
    public static final void onReadingReceived(PriratiaVbusSource source, ObdReading reading) {
        source.updateFromReading(reading);
    }


    /**
     * Overwrites the current record with the reading's values, then hands the record to
     * processVbusData. A null VIN becomes an empty string here, and enrichVbusData later also
     * blanks any VIN that fails validation.
     */
    private final void updateFromReading(ObdReading reading) {
        String resultString = reading.getVin();
        if (resultString == null) {
            resultString = "";
        }

        this.getVbusData().setVin(resultString);

        // a reading of 6912079, or none yet, leaves the odometer unchanged
        if (reading.getOdometer() != null && (int) reading.getOdometer().doubleValue() != 6912079) {
            this.getVbusData().setOdometer(reading.getOdometer());
            this.getVbusData().setOdometerTime(reading.getOdometerTime());
        }

        Double engineHours = reading.getEngineHours();
        this.getVbusData().setEngineHours(engineHours);

        DateTime engineHoursTime = reading.getEngineHoursTime();
        this.getVbusData().setEngineHoursTime(engineHoursTime);
        this.getVbusData().setSpeed(reading.getSpeed());

        this.getVbusData().setSpeedTime(reading.getSpeedTime());
        this.getVbusData().setPacketTime(reading.getPacketTime());

        resultString = reading.getDeviceInfo();
        this.getVbusData().setDeviceInfo(resultString);

        this.getVbusData().setBatteryVoltage(reading.getBatteryVoltage());

        this.getVbusData().setIgnitionVoltage(reading.getIgnitionVoltage());

        // When present, the source packet timestamp overrides the packet time set above.
        Long lastSourcePacketTimestampMillis = reading.getLastSourcePacketTimestamp();

        if (lastSourcePacketTimestampMillis != null) {
            long millis = lastSourcePacketTimestampMillis.longValue();
            this.getVbusData().setPacketTime(new DateTime(millis));
        }

        Integer deviceBatteryPct = reading.getDeviceBatteryPct();
        VbusData data = this.getVbusData();

        // A battery percentage of 85 becomes the string "85" in deviceInfo. A missing percentage
        // sets deviceInfo to null.
        resultString = null;
        if (deviceBatteryPct != null) {
            resultString = String.valueOf(deviceBatteryPct.intValue());
        }

        data.setDeviceInfo(resultString);

        this.getVbusData().setDeviceTime(reading.getDeviceTime());


        // With useCache false, a complete record goes to the data observer and a fresh record with
        // only the manager name, VIN and device info replaces it. An incomplete record comes back
        // unchanged, so the next reading keeps filling the same object.
        VbusData resultData = processVbusData(this.getVbusData(), false);
        this.setVbusData(resultData);
    }

    @Override
    public void start() {
        try {
            Handler handler = this.getWorkerHandler();
            ConnectRunnable connectRunnable = new ConnectRunnable(this);
            handler.postDelayed(connectRunnable, 5000L);
        } catch (IllegalArgumentException e) {
            Log.e(this.logTag, e.getMessage());
            if (this.getDevicePrefs().isDebugMode()) {
                ErrorLogger.INSTANCE.logThrowable(e);
            }
        }

        this.bluetoothHelper.register(this.getContext());
        WQServiceClient.getInstance().setDataHandler(2, this.dataListener);
    }
}
