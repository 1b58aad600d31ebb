package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.priratia.wqlib.e_2;
import com.priratia.wqlib.t;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import e.a.i_2;

import org.joda.time.DateTime;

/**
 * Feeds readings from the Priratia library into the shared vbusData. After each one, the record
 * becomes whatever processVbusData returns.
 */
public final class PriratiaVbusSource extends VbusDataSource {
    private final String logTag;
    private final com.priratia.wqlib.i_2 dataListener;

    public static final String getLogTag(PriratiaVbusSource source) {
        return source.logTag;
    }

    private final PriratiaBleCallback bluetoothHelper;
    private final BluetoothDevice bluetoothDevice;

    /**
     * A failed disconnect is logged and does not stop the receiver unregistering or the base
     * cleanup. The exception is reported only in debug mode.
     */
    @Override
    public void dispose() {
        try {
            t.c().b();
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

    public PriratiaVbusSource(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice, i_2<VbusData> vbusCachedDataObserver, i_2<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        bluetoothDevice = btDevice;
        logTag = "PriratiaLibDataReader";
        dataListener = new GeoDataListener(this, workerHandler);
        bluetoothHelper = new PriratiaBleCallback(this, workerHandler, errorHandler, devicePreferences);
    }

    /**
     * Static entry point so the listener can forward readings to the private handler.
     */
    public static final void onReadingReceived(PriratiaVbusSource source, e_2 reading) {
        source.updateFromReading(reading);
    }


    /**
     * Copies every field of the reading into the accumulated record and then processes it. A null
     * VIN becomes an empty string, which counts as missing.
     */
    private final void updateFromReading(e_2 reading) {
        String resultString = reading.C();
        if (resultString == null) {
            resultString = "";
        }

        this.getVbusData().setVin(resultString);

        // a reading of 6912079 leaves the odometer unchanged
        if ((int) reading.f().doubleValue() != 6912079) {
            this.getVbusData().setOdometer(reading.f());
            this.getVbusData().setOdometerTime(reading.g());
        }

        Double engineHours = reading.a();
        this.getVbusData().setEngineHours(engineHours);

        DateTime engineHoursTime = reading.b();
        this.getVbusData().setEngineHoursTime(engineHoursTime);
        this.getVbusData().setSpeed(reading.c());

        this.getVbusData().setSpeedTime(reading.d());
        this.getVbusData().setPacketTime(reading.k());

        resultString = reading.l();
        this.getVbusData().setDeviceInfo(resultString);

        this.getVbusData().setBatteryVoltage(reading.La());

        this.getVbusData().setIgnitionVoltage(reading.ta());

        // When present, the source packet timestamp overrides the packet time set from k() above.
        Long lastSourcePacketTimestampMillis = reading.e();

        if (lastSourcePacketTimestampMillis != null) {
            long millis = lastSourcePacketTimestampMillis.longValue();
            this.getVbusData().setPacketTime(new DateTime(millis));
        }

        Integer deviceBatteryPct = reading.h();
        VbusData data = this.getVbusData();

        resultString = null;
        if (deviceBatteryPct != null) {
            resultString = String.valueOf(deviceBatteryPct.intValue());
        }

        data.setDeviceInfo(resultString);

        this.getVbusData().setDeviceTime(reading.i());


        // The result replaces the record: a fresh one after a complete reading, or the same one to
        // keep accumulating.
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
        t.c().a(2, this.dataListener);
    }
}
