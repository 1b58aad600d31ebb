/*
 * Records a MalRecord malfunction when the app-writable space on the data partition drops below
 * 500 MB. start posts an HourlyCheckTask on the worker handler to run an hour later; the task then
 * reschedules itself every hour, and stop removes any pending post. Once a MalRecord event is
 * stored for the current key, isApplicable turns further checks off.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import java.io.File;

import org.joda.time.Duration;

public final class StorageSpaceCheck extends ComplianceTest implements MalfunctionServiceComplianceTest {

    public static final Companion companion = new Companion();
    private final Handler workerHandler;
    private final HourlyCheckTask periodicTask;
    private static final long gigabyte;
    private static final long lowStorageThreshold;

    static {
        // Static initializers run in source order, so this block fills kilobyte and megabyte
        // before they are used, even though they are declared further down. Those later
        // declarations have no initializer, so they leave the values intact.
        kilobyte = 1024L;
        megabyte = StorageSpaceCheck.kilobyte * 1024;
        gigabyte = 1024 * StorageSpaceCheck.megabyte;
        // 500 × 1,048,576 gives 524,288,000 bytes.
        lowStorageThreshold = 500 * StorageSpaceCheck.megabyte;
    }

    public StorageSpaceCheck(IUserSession userSession, Handler workerHandler, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalRecord, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.periodicTask = new HourlyCheckTask(this);
    }

    public static Handler getWorkerHandler(StorageSpaceCheck check) {
        return check.workerHandler;
    }

    public static Duration getCheckInterval() {
        return checkInterval;
    }

    @Override
    public void stop() {
        workerHandler.removeCallbacks(this.periodicTask);
    }

    @Override
    protected boolean isApplicable() {
        return super.isApplicable() && !getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.MalRecord);
    }

    @Override
    public void start() {
        // The first check runs one interval after start, not at once.
        workerHandler.postDelayed(this.periodicTask, StorageSpaceCheck.checkInterval.getMillis());
    }

    @Override
    protected boolean checkCondition(VbusData vbusData) {
        File directory = Environment.getDataDirectory();
        String path = directory.getAbsolutePath();
        StatFs statFs = new StatFs(path);
        // getFreeBytes also counts blocks reserved from ordinary apps, so getAvailableBytes is used
        // to measure the space apps can actually write to.
        long freeSpaceInBytes = statFs.getAvailableBytes();
        // The comparison is strictly below, so exactly 524,288,000 available bytes does not count
        // as low.
        return freeSpaceInBytes < StorageSpaceCheck.lowStorageThreshold;
    }

    private static final Duration checkInterval = Duration.standardHours(1L);
    private static long kilobyte;
    private static long megabyte;

    public static final class Companion {
        private Companion() {
        }

    }
}
