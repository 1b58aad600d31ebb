package com.solnonia.vtlib.compliance_tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.di.component.AppComponent;
import app.event.ConnectionStatusEvent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import java.util.UUID;

import jobs.AppFlow;
import jobs.LoginJobTest;
import jobs.PartnerSession;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;
import start.StartApp;

/**
 * The thresholds of the malfunction service's checks, as their classes state them, for the driver's selected
 * ELD vehicle with its bus device connected; results read from eld_malfunction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class ComplianceChecksTest {

    private StubServer server;
    private AppComponent component;
    private IUserSession session;
    private EldMalfunctionDao dao;
    private long asset;
    private final DateTime now = new DateTime(2024, 3, 12, 15, 30);

    @Before
    public void selectVehicle() throws Exception {
        server = AppFlow.startServer();
        AppFlow flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
        component = VtApplication.Companion.getInstance().getAppComponent();
        // The home screen's start also brings the unidentified driver's session.
        flow.runUntil(() -> component.getUserSessionManager().getActiveSession() != null, 60_000);
        session = component.getUserSessionManager().requireBackgroundSession();
        dao = component.getEldMalfunctionDao();
        asset = component.getAssetProvider().findByName("Truck 101").getId();
        component.getUserSessionManager().applySelectedVehicle(asset);
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
        // The syncs that the login and the vehicle bring end before the checks read and write the rows.
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
    }

    @After
    public void close() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
        PartnerSession.reset();
    }

    private Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    private int count(EventType type) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VtContract.EldMalfunctionTable.getUri(),
                null, "event_type=? and asset_id=?", new String[]{type.name(), String.valueOf(asset)}, null)) {
            return c.getCount();
        }
    }

    /** StorageSpaceCheck: a recording malfunction when free space is under 500 MB, once per vehicle. */
    @Test
    public void storageUnder500MbRecordsOneRecordingMalfunction() {
        StorageSpaceCheck check = new StorageSpaceCheck(session, handler(), dao, component.getDevicePreferences());
        long blocksOf500Mb = 500L * 1024 * 1024 / 4096;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, (int) blocksOf500Mb, (int) blocksOf500Mb);
        assertFalse(check.checkAndRecord());
        assertEquals(0, count(EventType.MalRecord));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, (int) blocksOf500Mb - 1, (int) blocksOf500Mb - 1);
        assertTrue(check.checkAndRecord());
        assertEquals(1, count(EventType.MalRecord));
        assertFalse(check.checkAndRecord());
        assertEquals(1, count(EventType.MalRecord));
    }

    /** TimingComplianceTest with GpsService's 10-minute limit: a gap of exactly 10 minutes passes, more fails. */
    @Test
    public void clockDriftOverTenMinutesRecordsOneTimingMalfunction() {
        Duration limit = Duration.standardMinutes(10);
        assertFalse(timing(now, now.plusMinutes(10), limit).checkAndRecord());
        assertEquals(0, count(EventType.MalTime));

        // The device clock 12 minutes behind GPS.
        assertTrue(timing(now, now.minusMinutes(12), limit).checkAndRecord());
        assertEquals(1, count(EventType.MalTime));
        assertFalse(timing(now, now.plusMinutes(11), limit).checkAndRecord());
        assertEquals(1, count(EventType.MalTime));
    }

    private TimingComplianceTest timing(DateTime gps, DateTime device, Duration limit) {
        return new TimingComplianceTest(session, dao, component.getDevicePreferences(), gps, device, limit);
    }

    /** SyncMalfunctionTest: engine synchronisation lost for more than 30 minutes in the last day. */
    @Test
    public void engineSyncLostOverThirtyMinutesRecordsSyncMalfunction() {
        component.getUserSessionManager().setPoweredOn(true);
        component.getDevicePreferences().setVbusPreviouslyStarted(true);
        SyncMalfunctionTest check = new SyncMalfunctionTest(session, handler(), dao, component.getDevicePreferences());
        insert(EventType.SyncEngine, now.minusHours(3), now.minusHours(3).plusMinutes(30));
        insert(EventType.SyncEngine, now.minusDays(2), now.minusDays(2).plusHours(2));
        assertFalse(check.checkAndRecord());
        assertEquals(0, count(EventType.MalSync));

        // A loss still open since a minute ago adds to the half hour.
        insert(EventType.SyncEngine, now.minusMinutes(1), null);
        assertTrue(check.checkAndRecord());
        assertEquals(1, count(EventType.MalSync));
    }

    /** UnidentifiedDrivingTest: auto-recorded driving over 30 minutes in 24 hours raises the diagnostic. */
    @Test
    public void autoDrivingOverThirtyMinutesRaisesUnidentifiedDrivingDiagnostic() {
        UnidentifiedDrivingTest check = unidentified();
        drive(now.minusMinutes(30));
        assertFalse(check.checkAndRecord());
        assertEquals(0, count(EventType.DiagUnidentified));

        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(1).getMillis());
        assertTrue(check.checkAndRecord());
        assertEquals(1, count(EventType.DiagUnidentified));
    }

    /** UnidentifiedDrivingTest: an open diagnostic is cleared once 8 days hold 15 minutes or less of it. */
    @Test
    public void openUnidentifiedDrivingDiagnosticClearsAtFifteenMinutes() {
        UnidentifiedDrivingTest check = unidentified();
        insert(EventType.DiagUnidentified, now.minusDays(2), null);
        drive(now.minusMinutes(15));
        // Seen a minute later the same driving is 16 minutes long; at its 15th minute it clears.
        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(1).getMillis());
        assertFalse(check.checkAndRecord());
        assertNull(dao.findLatestEvent(asset, EventType.DiagUnidentified).getEndTimestamp());

        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        assertFalse(check.checkAndRecord());
        assertNotNull(dao.findLatestEvent(asset, EventType.DiagUnidentified).getEndTimestamp());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VtContract.DriverHistoryTable.getUri(),
                null, "event_type=?", new String[]{EventType.DiagUnidentifiedClear.name()}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * DataTransferComplianceTest: after a ping, the next waits 7 days, or 24 hours while a transfer is unconfirmed;
     * a successful ping closes the unconfirmed transfer.
     */
    @Test
    public void pingWindowShortensWhileTransferUnconfirmed() throws Exception {
        java.lang.reflect.Field fmcsa = component.getClass().getDeclaredField("fmcsaClientProvider");
        fmcsa.setAccessible(true);
        DataTransferComplianceTest check = new DataTransferComplianceTest(component.getHosAccountProperties(),
                component.getDevicePreferences(), dao, component.getEventFactory(),
                (app.api.FmcsaClient) ((javax.inject.Provider<?>) fmcsa.get(component)).get(), component.getNetworkUtil(), session, handler());
        insert(EventType.DataTransferMonitoring, now.minusHours(30), now.minusHours(30));
        assertFalse(check.checkAndRecord());
        assertEquals(1, count(EventType.DataTransferMonitoring));

        insert(EventType.UnconfirmedDataTransfer, now.minusDays(2), null);
        assertFalse(check.checkAndRecord());
        assertEquals(2, count(EventType.DataTransferMonitoring));
        assertEquals(now.getMillis(), dao.findLatestEvent(asset, EventType.UnconfirmedDataTransfer).getEndTimestamp().getMillis());
        assertEquals(0, count(EventType.DiagTransfer));
    }

    /**
     * PowerMalfunctionTest: a power malfunction when the tablet was not charging during more than 30 minutes of
     * automatic driving, unless it is plugged in now.
     */
    @Test
    public void notChargingOverThirtyMinutesOfDrivingRecordsPowerMalfunction() {
        component.getUserSessionManager().setPoweredOn(true);
        PowerMalfunctionTest check = new PowerMalfunctionTest(session, handler(), dao, component.getDriverHistoryDao(),
                component.getDevicePreferences());
        insert(EventType.TabletNotCharging, now.minusHours(1), null);
        drive(now.minusMinutes(30));
        assertFalse(check.checkAndRecord());
        assertEquals(0, count(EventType.MalPower));

        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(1).getMillis());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50, BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(check.checkAndRecord());
        assertEquals(0, count(EventType.MalPower));

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50, 0);
        assertTrue(check.checkAndRecord());
        assertEquals(1, count(EventType.MalPower));
    }

    /**
     * BatteryMonitorTest: a battery under 15 % that is not charging opens one TabletNotCharging record and raises
     * the power diagnostic; charging closes the record.
     */
    @Test
    public void lowBatteryNotChargingRaisesPowerDiagnosticUntilCharging() {
        component.getUserSessionManager().setPoweredOn(true);
        BatteryMonitorTest check = new BatteryMonitorTest(session, handler(), dao, component.getEventFactory(),
                component.getDevicePreferences());
        check.start();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15, 0);
        assertEquals(0, count(EventType.TabletNotCharging));
        assertEquals(0, count(EventType.DiagPower));

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 14, 0);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 13, 0);
        assertEquals(1, count(EventType.TabletNotCharging));
        assertNull(dao.findLatestEvent(asset, EventType.TabletNotCharging).getEndTimestamp());
        assertEquals(1, count(EventType.DiagPower));

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 13, BatteryManager.BATTERY_PLUGGED_USB);
        assertNotNull(dao.findLatestEvent(asset, EventType.TabletNotCharging).getEndTimestamp());
        check.stop();
    }

    /** The system's sticky battery broadcast, handled by the receivers before this returns. */
    private void battery(int status, int level, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * GpsNoFixTest with GpsService's limits (5 distance units without a fix, 60 minutes a day): one GpsNoFix record
     * per outage, extended by each check; over 60 minutes of it raise the position malfunction.
     */
    @Test
    public void drivingWithoutFixOverSixtyMinutesRecordsPositionMalfunction() {
        DateTime lastFix = now.minusMinutes(59);
        assertFalse(noFix(5.0, lastFix).checkAndRecord());
        assertEquals(0, count(EventType.GpsNoFix));

        // The device clock runs on while the check writes and then sums the outage.
        java.util.concurrent.atomic.AtomicLong clock = new java.util.concurrent.atomic.AtomicLong(now.getMillis());
        DateTimeUtils.setCurrentMillisProvider(clock::getAndIncrement);
        assertTrue(noFix(5.5, lastFix).checkAndRecord());
        assertEquals(1, count(EventType.GpsNoFix));
        assertEquals(0, count(EventType.MalPos));

        clock.set(now.plusMinutes(2).getMillis());
        assertTrue(noFix(6.0, lastFix).checkAndRecord());
        assertEquals(1, count(EventType.GpsNoFix));
        assertFalse(dao.findLatestEvent(asset, EventType.GpsNoFix).getEndTimestamp().isBefore(now.plusMinutes(2)));
        assertEquals(1, count(EventType.MalPos));
    }

    private GpsNoFixTest noFix(double distance, DateTime lastFix) {
        return new GpsNoFixTest(session, 5.0, Duration.standardMinutes(60), distance, lastFix, dao, component.getEventFactory(),
                component.getDevicePreferences());
    }

    /**
     * MissingDataCheck with the default required vehicle data (engine hours, odometer): a record lacking fields
     * raises one data diagnostic listing them; a driver's own record needs no engine data, and the location is
     * looked at again only a minute after it was last found missing.
     */
    @Test
    public void recordWithEmptyFieldsRaisesMissingDataDiagnosticListingThem() {
        component.getUserSessionManager().setPoweredOn(true);
        assertFalse(missing(record(now, "Toronto, ON", RecordOrigin.Auto).withOdometerKm(1200).withEngineHours(Duration.standardHours(3))));
        assertEquals(0, count(EventType.DiagMissing));

        assertTrue(missing(record(new DateTime(0), "", RecordOrigin.Auto)));
        assertEquals("Missing: DateTime, Location, EngineHours, Odometer",
                dao.findLatestEvent(asset, EventType.DiagMissing).getDescription());

        assertFalse(missing(record(now, "", RecordOrigin.Driver)));
        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(1).plusSeconds(1).getMillis());
        assertTrue(missing(record(now, "", RecordOrigin.Driver)));
        assertEquals("Missing: Location", dao.findLatestEvent(asset, EventType.DiagMissing).getDescription());
    }

    /** An event whose own record lacks the required vehicle data is stored flagged with the diagnostic it raised. */
    @Test
    public void eventMissingVehicleDataIsStoredWithDiagnosticIndicator() {
        component.getUserSessionManager().setPoweredOn(true);
        long id = component.getEventFactory().createOnDutyEvent(session, new VbusData(), "", now).save().getId();
        assertEquals(1, count(EventType.DiagMissing));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VtContract.DriverHistoryTable.getUri(),
                new String[]{"diagnostic_indicator"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    private boolean missing(DriverHistory.Builder history) {
        return new MissingDataCheck(history.build(), session, dao, component.getDevicePreferences()).checkAndRecord();
    }

    private DriverHistory.Builder record(DateTime time, String location, RecordOrigin origin) {
        return new DriverHistory.Builder().withUuid(UUID.randomUUID()).withEventType(EventType.OnDuty).withRecordOrigin(origin)
                .withRecordStatus(RecordStatus.Active).withEventTime(time).withVehicleAssetId(asset).withUsername("driver1@demo")
                .withLocation(location);
    }

    private UnidentifiedDrivingTest unidentified() {
        return new UnidentifiedDrivingTest(session, handler(), component.getDriverHistoryDao(), dao,
                component.getEventFactory(), component.getDevicePreferences(), component.getSyncRequestManager());
    }

    private void insert(EventType type, DateTime begin, DateTime end) {
        EldMalfunction.Builder row = new EldMalfunction.Builder().withVehicleAssetId(asset).withBeginTimestamp(begin)
                .withEventType(type).withUserServerId(session.getUserPreferenceUtil().getUserServerId())
                .withDriverHistoryUuid(UUID.randomUUID());
        dao.insert((end == null ? row : row.withEndTimestamp(end)).build());
    }

    /** Driving of the vehicle, recorded automatically for the unidentified driver, still going on. */
    private void drive(DateTime start) {
        component.getDriverHistoryDao().insert(new DriverHistory.Builder().withUuid(UUID.randomUUID())
                .withEventType(EventType.Driving).withRecordOrigin(RecordOrigin.Auto).withRecordStatus(RecordStatus.Active)
                .withEventTime(start).withVehicleAssetId(asset)
                .withUserServerId(component.getUserSessionManager().getActiveSession().getPreferenceUtil().getLastSyncId()).build());
    }
}
