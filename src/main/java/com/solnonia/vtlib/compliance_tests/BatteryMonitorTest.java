/*
 * Watches Android battery broadcasts and turns them into DiagPower malfunction data. start
 * registers a receiver for ACTION_BATTERY_CHANGED, and each broadcast runs as a task on the worker
 * handler. That task writes the devicePlugged and initialCheck flags through the static accessors
 * and then calls evaluateCharging. evaluateCharging opens or ends a TabletNotCharging record, and
 * the same two flags gate checkCondition, so they must be set before either of these runs. When
 * initialCheck ends up set, the task replays the stored DiagPower and MalPower malfunctions as
 * saved events instead of running the check.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import java.util.List;

import app.driverhistory.EventFactory;
import org.joda.time.DateTime;

public final class BatteryMonitorTest extends ComplianceTest implements MalfunctionServiceComplianceTest {
    private final Handler workerHandler;
    private final EventFactory eventFactory;
    /**
     * Holds the result of isBatteryLow, which compares the level-to-scale ratio against these
     * thresholds; the debug value of 1.0 makes any reading below full count as low.
     */
    private boolean devicePlugged;

    private static double LOW_BATTERY_THRESHOLD = 0.15;
    private static double DEBUG_BATTERY_THRESHOLD = 1.0;
    /**
     * Starts true, which keeps checkCondition false and stops evaluateCharging from opening a
     * record until a broadcast task overwrites it.
     */
    private boolean initialCheck;
    private final BatteryReceiver batteryReceiver;

    public BatteryMonitorTest(@NonNull IUserSession userSession,
                              @NonNull Handler workerHandler,
                              @NonNull EldMalfunctionDao eldMalfunctionDbHelper,
                              @NonNull EventFactory eventFactory,
                              @NonNull VtDevicePreferences devicePrefs) {
        super(userSession, EventType.DiagPower, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.eventFactory = eventFactory;
        this.initialCheck = true;
        this.batteryReceiver = new BatteryReceiver(this);
    }

    // Accessors used by BatteryReceiver and BatteryStatusTask
    public static final void accessRecordPowerMalfunctions(BatteryMonitorTest test, long lastSyncTime) {
        test.recordPowerMalfunctions(lastSyncTime);
    }

    public static final Handler getWorkerHandler(BatteryMonitorTest test) {
        return test.workerHandler;
    }

    public static final boolean isInitialCheck(BatteryMonitorTest test) {
        return test.initialCheck;
    }

    public static final boolean accessIsChargingStatus(BatteryMonitorTest test, Intent intent) {
        return test.isChargingStatus(intent);
    }

    public static final boolean accessIsBatteryLow(BatteryMonitorTest test, Intent intent) {
        return test.isBatteryLow(intent);
    }

    public static final void accessEvaluateCharging(BatteryMonitorTest test, long lastSyncTime) {
        test.evaluateCharging(lastSyncTime);
    }

    public static final void setDevicePlugged(BatteryMonitorTest test, boolean devicePlugged) {
        test.devicePlugged = devicePlugged;
    }

    public static final void setInitialCheck(BatteryMonitorTest test, boolean initialCheck) {
        test.initialCheck = initialCheck;
    }

    @Override
    public void start() {
        // ACTION_BATTERY_CHANGED is sticky, so Android also delivers the current battery state
        // right after registration, which gives a first evaluation without waiting for a change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void stop() {
        // Must follow a matching start, because Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        getContext().unregisterReceiver(batteryReceiver);
    }

    // Opens a TabletNotCharging malfunction while the test applies, or closes an open one otherwise
    private void evaluateCharging(long lastSyncDt) {
        EldMalfunction eldMalfunction = getEldMalfunctionDbHelper().findLatestEvent(lastSyncDt, EventType.TabletNotCharging);
        if (isApplicable() && !initialCheck && devicePlugged) {
            // Only the latest record is checked: a new one is inserted when none exists or the
            // latest has already ended, so repeated broadcasts do not stack open records.
            if (eldMalfunction == null || eldMalfunction.getEndTimestamp() != null) {
                recordTabletNotCharging(lastSyncDt);
            }
        } else {
            // When the conditions fail, an open record is closed by stamping its end time; a
            // record that is missing or already ended is left alone.
            if (eldMalfunction != null && eldMalfunction.getEndTimestamp() == null) {
                updateMalfunction(eldMalfunction);
            }
        }
    }

    private boolean isChargingStatus(Intent batteryStatus) {
        // A missing extra reads as -1 and counts as not charging; FULL is treated the same as
        // CHARGING.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    protected boolean checkCondition(@NonNull VbusData vbusData) {
        // All four must hold: the initial check is over, the devicePlugged flag is set, no
        // DiagPower has been recorded since the last sync time, and the session is not synced.
        return !initialCheck && devicePlugged && !getEldMalfunctionDbHelper().hasEventOfType(getLastSyncTime(), EventType.DiagPower)
                && !getUserSession().isSynced();
    }

    @Override
    protected boolean isApplicable() {
        // Adds two gates to the base rules: the ELD must be ready, and no MalPower may have been
        // recorded since the last sync time, so this test goes quiet once that malfunction exists.
        return super.isApplicable() && isEldReady()
                && !getEldMalfunctionDbHelper().hasEventOfType(getLastSyncTime(), EventType.MalPower);
    }

    private boolean isBatteryLow(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 12 and scale 100 give 0.12, which is below 0.15, so the battery is low;
        // if both extras are missing, -1/-1 gives 1.0, which is never below either threshold.
        double value = (double)level / (double)scale;
        return getDevicePrefs().isDebugMode() ? value < DEBUG_BATTERY_THRESHOLD : value < LOW_BATTERY_THRESHOLD;
    }

    private void updateMalfunction(@NonNull EldMalfunction malfunction) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder(malfunction);
        builder.endTimestamp(DateTime.now());
        getEldMalfunctionDbHelper().update2(builder.build());
    }

    private void recordTabletNotCharging(long lastSyncDateTime) {
        // Stamped with the current session id and the given last sync time, begins now, and is
        // marked RestState.DIRTY.
        EldMalfunction.Builder builder = new EldMalfunction.Builder()
                .beginTimestamp(DateTime.now())
                .description(EventType.TabletNotCharging.getDescription())
                .eventType(EventType.TabletNotCharging)
                .sessionId(getUserPreferenceUtil().getSessionId())
                .lastSyncTime(lastSyncDateTime)
                .restState(RestState.DIRTY);
        getEldMalfunctionDbHelper().insert2(builder.build());
    }

    private void recordPowerMalfunctions(long syncDt) {
        // Each DiagPower or MalPower malfunction found since syncDt becomes one event stamped now,
        // carrying the current vbus data, and is saved; an empty result saves nothing.
        List<EldMalfunction> history = getEldMalfunctionDbHelper().findEventsOfTypes(syncDt, EventType.DiagPower, EventType.MalPower);
        for (EldMalfunction malfunction : history) {
            eventFactory.createEventFromMalfunction(getUserSession(), getVbusData(), malfunction, DateTime.now()).save();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
    public static final Companion Companion;

    static {
        LOW_BATTERY_THRESHOLD = 0.15;
        DEBUG_BATTERY_THRESHOLD = 1.0;
        Companion = new Companion();
        LOW_BATTERY_THRESHOLD = 0.15;
        DEBUG_BATTERY_THRESHOLD = 1.0;
    }
}
