/*
 * Abstract base that turns vehicle-bus records into observer emissions. Subclasses fill vbusData
 * and call processVbusData. That method first enriches the record: it blanks invalid VINs and can
 * substitute a GPS-based odometer and manually computed engine hours. It then checks the record
 * against the required-field flags. A complete record is snapshotted into lastVbusData and emitted
 * to the cache or data observer, and a fresh record replaces it. The flags come from device
 * preferences and are reloaded when the required-vars preference changes. The constructor
 * registers that preference listener, and dispose removes it.
 */
package ble.gatt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.StringRes;

import app.bluetooth.StatusCallback;
import app.bluetooth.VehicleDataField;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataStateEvent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.VinValidator;
import com.solnonia.vtlib.vbus.utils.GpsDistanceTracker;

import io.reactivex.Observer;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class VbusDataSource implements Lifecycle, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Goes through processVbusData$default with mask 2, so useCache is always false and output
     * always goes to the data observer.
     */
    public final VbusData processData(VbusData vbusData) {
        return processVbusData$default(this, vbusData, false, 2, null);
    }

    private final Context context;
    private final IUserSession userSession;
    private final VtDevicePreferences devicePrefs;
    private final SharedPreferences preferences;
    private final Handler workerHandler;
    private final VbusVehicle vehicle;
    private final String managerName;
    private final Observer<VbusData> cacheDataObserver;
    private final Observer<VbusData> dataObserver;
    private final StatusCallback errorHandler;
    /**
     * The record being filled. After each complete emission it is replaced with the result of
     * buildResultData.
     */
    private VbusData vbusData;
    /**
     * Set after the first complete record so that DATA_RECEIVED is posted only once per instance.
     */
    private boolean dataReceivedSent;
    /**
     * Copy of the last complete record. It supplies the VIN and device info for new records and
     * the baseline for the GPS odometer.
     */
    private VbusData lastVbusData;
    private final UserSessionManager appInstance;
    private boolean requiresSerialNumber;
    private boolean requiresEngineHours;
    private boolean requiresRpm;
    private boolean requiresSpeed;
    private boolean requiresOdometer;
    private final GpsDistanceTracker hourMeter;

    /**
     * Returns a GPS-based odometer: the snapshot's odometer plus hourMeter's distance since its
     * last stored position. For example, a snapshot of 1000.0 plus 2.5 gives 1002.5. With no
     * snapshot odometer, the asset status's total odometer km is used and stored into the
     * snapshot. With no asset status, 0 is used and not stored, so the lookup is repeated on the
     * next call.
     */
    private final double calculateEngineHours() {
        Double lastEngineHours = lastVbusData.getOdometer();
        double hourTick = hourMeter.distanceTravelled(appInstance.getLocationState());

        if (lastEngineHours == null) {
            AssetStatus assetStatus;
            if ((assetStatus = appInstance.getAssetStatus(Long.valueOf(vehicle.getVehicleId()))) == null) {
                lastEngineHours = 0.0D;
            } else {
                lastEngineHours = assetStatus.getTotalOdometerKm();
                lastVbusData.setOdometer(lastEngineHours);
            }
        }

        hourTick += lastEngineHours;
        return hourTick;
    }

    /**
     * lastVbusData starts as a copy of the empty record, so later reads of the snapshot never hit
     * a null object. loadRequiredVars runs last, after devicePrefs has been assigned.
     */
    public VbusDataSource(Context appContext, VtDevicePreferences devicePrefs, IUserSession userSession, Handler workerHandler, VbusVehicle vehicle, String managerName, Observer<VbusData> cacheDataObserver, Observer<VbusData> dataObserver, StatusCallback errorHandler) {
        context = appContext;
        this.devicePrefs = devicePrefs;
        this.userSession = userSession;
        this.workerHandler = workerHandler;
        this.vehicle = vehicle;
        this.managerName = managerName;
        this.cacheDataObserver = cacheDataObserver;
        this.dataObserver = dataObserver;
        this.errorHandler = errorHandler;
        VtApplication.Companion companion = VtApplication.Companion;
        this.appInstance = companion.getUserSessionManager(this.context);
        this.hourMeter = new GpsDistanceTracker();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Kept registered until dispose. A source that is never disposed stays referenced by the
        // preferences.
        preferences.registerOnSharedPreferenceChangeListener(this);
        this.preferences = preferences;
        vbusData = new VbusData();
        vbusData.setManagerName(this.managerName);
        this.lastVbusData = vbusData.copy();
        this.loadRequiredVars();
    }

    protected final VbusVehicle getVehicle() {
        return this.vehicle;
    }

    protected final String getManagerName() {
        return this.managerName;
    }

    protected final VbusData getVbusData() {
        return this.vbusData;
    }

    protected final void setVbusData(VbusData vbusData) {
        this.vbusData = vbusData;
    }

    protected final VbusData getLastVbusData() {
        return this.lastVbusData;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final IUserSession getUserSession() {
        return this.userSession;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return this.devicePrefs;
    }

    protected final VtDevicePreferences getDevicePreferences() {
        return this.devicePrefs;
    }

    protected final Handler getWorkerHandler() {
        return this.workerHandler;
    }

    public final Observer<? super VbusData> getDataObserver() {
        return this.dataObserver;
    }

    protected final StatusCallback getErrorHandler() {
        return this.errorHandler;
    }

    @Override
    public void dispose() {
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private final Observer<? super VbusData> getCacheObserver() {
        return this.cacheDataObserver;
    }

    private final void loadRequiredVars() {
        Set<VehicleDataField> vars = this.getRequiredVars();
        this.requiresSerialNumber = VehicleDataField.Companion.hasVin(vars);
        this.requiresEngineHours = VehicleDataField.Companion.hasEngineHours(vars);
        this.requiresRpm = VehicleDataField.Companion.hasRpm(vars);
        this.requiresSpeed = VehicleDataField.Companion.hasVehicleSpeed(vars);
        this.requiresOdometer = VehicleDataField.Companion.hasOdometer(vars);
    }

    /**
     * Subclasses can override this. The default carries only the manager name, VIN and device info
     * over from the new snapshot, so every other field must arrive again before the next record is
     * complete.
     */
    protected VbusData buildResultData() {
        VbusData resultData = new VbusData();
        resultData.setManagerName(this.managerName);
        resultData.setVin(lastVbusData.getVin());
        resultData.setDeviceInfo(lastVbusData.getDeviceInfo());
        return resultData;
    }

    /**
     * Overridable source of the required fields. By default it comes from device preferences.
     */
    protected Set<VehicleDataField> getRequiredVars() {
        return this.devicePrefs.getVbusRequiredVars();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Only the required-vars key triggers a reload. Other preference changes are ignored.
        if (Intrinsics.areEqual(key, context.getString(StringRes.preference_required_vars_key))) {
            loadRequiredVars();
        }
    }

    /**
     * A field counts as missing only when its flag is set, and an empty VIN counts as missing.
     * When a VbusDataStateEvent subscriber exists, every call posts a sticky event with the record
     * and the verdict, including incomplete ones.
     */
    private final boolean isDataComplete(VbusData vbusData) {
        boolean complete = true;
        if (this.requiresSerialNumber && TextUtils.isEmpty(vbusData.getVin()) || this.requiresRpm && vbusData.getRpm() == null
                || this.requiresSpeed && vbusData.getSpeed() == null || this.requiresOdometer && vbusData.getOdometer() == null
                || this.requiresEngineHours && vbusData.getEngineHours() == null) {
            complete = false;
        }

        if (EventBus.getDefault().hasSubscriberForEvent(VbusDataStateEvent.class)) {
            EventBus.getDefault().postSticky(new VbusDataStateEvent(vbusData, complete));
        }

        return complete;
    }

    /**
     * With no asset status, it requests an update, measures from the instant itself and returns
     * the 0.01 minimum. Otherwise the stored total is converted from milliseconds to hours. For
     * example, 7,200,000 ms is 2.0 h, and an event time 30 minutes before the instant gives 2.5 h
     * when power is on. When power is off, only the stored total, 2.0 h, is returned.
     */
    private double calculateElapsedHours(DateTime instant) {
        DateTime start = null;
        double totalEngineHours = 0.01D;
        AssetStatus assetStatus;
        if ((assetStatus = appInstance.getAssetStatus(Long.valueOf(vehicle.getVehicleId()))) == null) {
            appInstance.requestAssetStatusUpdate(null);
            start = instant;
        } else {
            start = assetStatus.getEventTime();
            double val = assetStatus.getTotalEngineHours().getMillis();
            totalEngineHours = Double.valueOf(val / (double)3600000L).doubleValue();

            // a stored total of zero falls back to the minimum
            if (Intrinsics.areEqual(Double.valueOf(totalEngineHours), 0.0D)) {
                totalEngineHours = 0.01D;
            }
        }

        double val = (new Duration(start, instant)).getMillis();
        double ticks = Double.valueOf(val / (double)3600000L).doubleValue();
        // Elapsed time since the status event is added only while the asset reports power on.
        if (appInstance.getPowerOn()) {
            return ticks + totalEngineHours;
        } else {
            return totalEngineHours;
        }
    }

    /**
     * Enrichment runs before the completeness check, so GPS odometer and manual engine hours can
     * make a record complete that the device alone left short.
     */
    public final VbusData processVbusData(VbusData vbusData, boolean useCache) {
        VbusData result = null;
        enrichVbusData(vbusData);
        if (isDataComplete(vbusData)) {
            if (!dataReceivedSent) {
                EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DATA_RECEIVED));
                dataReceivedSent = true;
            }

            Double odometer = vbusData.getOdometer();
            // hourMeter's reference position moves only when the odometer differs from the
            // snapshot. Distance is therefore measured from the last point where the odometer
            // changed.
            if (!Intrinsics.areEqual(odometer, lastVbusData.getOdometer())) {
                hourMeter.updateLastPosition(appInstance.getLocationState());
            }

            // The snapshot is taken before emitting, so it reflects exactly the record that
            // observers receive.
            lastVbusData = vbusData.copy();
            if (useCache) {
                getCacheObserver().onNext(vbusData);
            } else {
                getDataObserver().onNext(vbusData);
            }

            result = buildResultData();
        } else {
            // The incomplete record is returned as is, so subclasses keep accumulating into it.
            result = vbusData;
        }

        return result;
    }

    /**
     * Default-argument helper. A non-null marker throws, and bit 2 of mask replaces useCache with
     * false.
     */
    public static VbusData processVbusData$default(VbusDataSource source, VbusData vbusData, boolean useCache, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: processVbusData");
        } else {
            if ((mask & 2) != 0) {
                useCache = false;
            }

            return source.processVbusData(vbusData, useCache);
        }
    }

    protected final void enrichVbusData(VbusData vbusData) {
        // Invalid VINs become empty strings, which isDataComplete treats as missing.
        if (!VinValidator.INSTANCE.isValidVin(vbusData.getVin())) {
            vbusData.setVin("");
        }

        // When the vehicle uses the GPS odometer, the computed value replaces any device odometer
        // and is stamped with the current time.
        if (vehicle.getUseGpsOdometer()) {
            double odometer = calculateEngineHours();
            vbusData.setOdometer(odometer);
            DateTime now = DateTime.now();
            vbusData.setOdometerTime(now);
        }

        // Manual engine hours likewise replace the device value, using the same instant for the
        // calculation and the timestamp.
        if (vehicle.getUseManualEngineHours()) {
            DateTime instant = DateTime.now();
            double elapsedHours = calculateElapsedHours(instant);
            vbusData.setEngineHours(Double.valueOf(elapsedHours));
            vbusData.setEngineHoursTime(instant);
        }

    }
}
