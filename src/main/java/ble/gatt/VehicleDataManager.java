/*
 * Collects vehicle readings delivered as broadcasts into the shared VbusData. start registers a
 * receiver for the ignition and vehicle-data actions, limited to senders that hold the given
 * permission, and then broadcasts a connection-status intent. The receiver forwards each intent to
 * the worker handler, which calls back into the static dispatch methods. dispose clears the worker
 * handler's queue and unregisters the receiver.
 */
package ble.gatt;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import app.bluetooth.StatusCallback;

import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public final class VehicleDataManager extends VbusDataSource {
    private final String tag = VehicleDataManager.class.getSimpleName();
    private final VehicleBroadcastReceiver receiver;

    public VehicleDataManager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        this.receiver = new VehicleBroadcastReceiver(this, workerHandler);
    }

    @Override
    public void start() {
        IntentFilter filter = new IntentFilter("com.azuga.eld.action.IGNITION_UPDATED");
        filter.addAction("com.azuga.eld.action.VEHICLE_DATA_UPDATED");
        // With a null scheduler, onReceive runs on the main thread, so the receiver reposts each
        // intent to the worker handler.
        this.getContext().registerReceiver(this.receiver, filter, "com.solnonia.permission.SEND_VEHICLE_DATA", null);
        this.getContext().sendBroadcast(new Intent("com.azuga.eld.action.CONNECTION_STATUS"));
    }

    @Override
    public void dispose() {
        // A null token removes every pending callback and message on the worker handler, including
        // queued dispatch tasks, not only this manager's own.
        this.getWorkerHandler().removeCallbacksAndMessages((Object) null);

        try {
            // Unregistering a receiver that is not registered, as when dispose runs twice or
            // before start, throws IllegalArgumentException; the exception is logged instead of
            // propagated.
            this.getContext().unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

    }

    private final void handleIgnitionStatus(Bundle extras) {
        // A null bundle is ignored. Each field is set only when its key is present, so absent keys
        // leave earlier values in place.
        if (extras != null) {
            String tag = this.tag;
            Set keys = extras.keySet();
            Log.d(tag, "\nAzuga ignition status received. extras: " + CollectionsKt.joinToString(keys, "\n", "", "", -1, "...", null) + "\n");
            // VIN, firmware and serial number are read as strings, so a value of another type is
            // stored as null.
            if (extras.containsKey("isIgnitionOn")) {
                this.getVbusData().setIgnitionOn(extras.getBoolean("isIgnitionOn"));
            }

            if (extras.containsKey("vin")) {
                this.getVbusData().setVin(extras.getString("vin"));
            }

            if (extras.containsKey("firmwareVersion")) {
                this.getVbusData().setFirmwareVersion(extras.getString("firmwareVersion"));
            }

            if (extras.containsKey("deviceSerialNumber")) {
                this.getVbusData().setDeviceSerialNumber(extras.getString("deviceSerialNumber"));
            }

        }
    }

    private final void handleVehicleData(Bundle extras) {
        if (extras != null) {
            String tag = this.tag;
            Set keys = extras.keySet();
            Log.d(tag, "\n\nAzuga event received. extras: " + CollectionsKt.joinToString(keys, "\n", "", "", -1, "...", null) + "\n");
            // Timestamps are epoch milliseconds. When a timestamp key is missing, the current time
            // is used instead, here and for each reading below.
            this.getVbusData().setTimestamp(extras.containsKey("timestamp") ? new DateTime(extras.getLong("timestamp")) : DateTime.now());
            if (extras.containsKey("vehicleSpeed")) {
                this.getVbusData().setVehicleSpeed(extras.getDouble("vehicleSpeed"));
                this.getVbusData().setVehicleSpeedTimestamp(extras.containsKey("vehicleSpeedTimestamp") ? new DateTime(extras.getLong("vehicleSpeedTimestamp")) : DateTime.now());
            }

            if (extras.containsKey("engineRpm")) {
                this.getVbusData().setEngineRpm(extras.getDouble("engineRpm"));
                this.getVbusData().setEngineRpmTimestamp(extras.containsKey("engineRpmTimestamp") ? new DateTime(extras.getLong("engineRpmTimestamp")) : DateTime.now());
            }

            if (extras.containsKey("engineHours")) {
                this.getVbusData().setEngineHours(extras.getDouble("engineHours"));
                this.getVbusData().setEngineHoursTimestamp(extras.containsKey("engineHoursTimestamp") ? new DateTime(extras.getLong("engineHoursTimestamp")) : DateTime.now());
            }

            if (extras.containsKey("odometer")) {
                this.getVbusData().setOdometer(extras.getDouble("odometer"));
                this.getVbusData().setOdometerTimestamp(extras.containsKey("odometerTimestamp") ? new DateTime(extras.getLong("odometerTimestamp")) : DateTime.now());
            }

            if (extras.containsKey("gpsFixAccuracy")) {
                // Accuracy and heading arrive as doubles and are truncated toward zero, so 4.9
                // becomes 4.
                this.getVbusData().setGpsAccuracy(Integer.valueOf((int) extras.getDouble("gpsFixAccuracy")));
            }

            if (extras.containsKey("latitude")) {
                this.getVbusData().setLatitude(extras.getDouble("latitude"));
            }

            if (extras.containsKey("longitude")) {
                this.getVbusData().setLongitude(extras.getDouble("longitude"));
            }

            if (extras.containsKey("heading")) {
                this.getVbusData().setHeading((int) extras.getDouble("heading"));
            }

            // This checks the stored coordinates, not the bundle. Once a latitude or longitude has
            // been stored, every later event refreshes the GPS timestamp, using now when no
            // gpsTimestamp is sent.
            if (this.getVbusData().getLatitude() != null || this.getVbusData().getLongitude() != null) {
                this.getVbusData().setGpsTimestamp(extras.containsKey("gpsTimestamp") ? new DateTime(extras.getLong("gpsTimestamp")) : DateTime.now());
            }

            if (extras.containsKey("satellite")) {
                this.getVbusData().setSatelliteCount(extras.getInt("satellite"));
            }

        }
    }

    /**
     * These static entry points let IntentDispatchTask reach the private handlers.
     */
    public static final void dispatchVehicleData(VehicleDataManager manager, Bundle extras) {
        manager.handleVehicleData(extras);
    }

    public static final void dispatchIgnitionStatus(VehicleDataManager manager, Bundle extras) {
        manager.handleIgnitionStatus(extras);
    }
}
