/*
 * Implements the data-transfer compliance check, which decides when to ping the FMCSA service and
 * which records to write to the malfunction store. start() posts the poll task to the worker
 * handler and registers a receiver for three local broadcast actions; stop() undoes both. Each
 * poll runs the inherited checkAndRecord. Within that, checkCondition throttles pings by the age
 * of the last monitoring record. On success it sends pending diagnostics and closes an open
 * unconfirmed-transfer record; otherwise it opens or escalates that record. The static helpers let
 * the runnable and receiver reach private members.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.FmcsaClient;
import app.crash.ErrorLogger;
import app.driverhistory.EventFactory;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IEldConn;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.FmcsaPingResponseModel;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DataTransferComplianceTest extends ComplianceTest implements MalfunctionServiceComplianceTest {
    public static final Companion Companion = new Companion();

    private final String tag;
    /**
     * Detail text from the last ping that returned a failure status. Successful pings, null
     * responses and exceptions leave it unchanged.
     */
    private String statusMessage;
    private final HosAccountProperties acctPropUtil;
    private final Handler workerHandler;
    private final EventFactory eventFactory;
    private final FmcsaClient fmcsaApiRequest;
    private final NetworkUtil networkUtils;
    // How long an unconfirmed transfer may stay open before a transfer malfunction is recorded
    private final Duration malTransferDelay;
    /**
     * Delay between poll runs; the runnable reposts itself with this value after each run.
     */
    private final Duration executeTestFrequency;
    // Minimum time between pings while no unconfirmed transfer is open
    private final Duration diagnosticWindow;
    // Minimum time between pings while an unconfirmed transfer is open
    private final Duration unconfirmedWindow;
    /**
     * Handles the monitoring, success and failure broadcasts while registered between start and
     * stop.
     */
    private final DataTransferReceiver receiver;
    /**
     * Kept as a single instance so the removeCallbacks in stop matches the runnable that start
     * posted.
     */
    private final ComplianceTestRunnable pollTask;

    public DataTransferComplianceTest(HosAccountProperties acctPropUtil,
                                      VtDevicePreferences devicePrefs,
                                      EldMalfunctionDao eldMalfunctionDbHelper,
                                      EventFactory eventFactory,
                                      FmcsaClient fmcsaApiRequest,
                                      NetworkUtil networkUtils,
                                      IUserSession userSession,
                                      Handler workerHandler) {
        // The base test is created with DiagTransfer as its event type.
        super(userSession, EventType.DiagTransfer, eldMalfunctionDbHelper, devicePrefs);

        this.acctPropUtil = acctPropUtil;
        this.eventFactory = eventFactory;
        this.fmcsaApiRequest = fmcsaApiRequest;
        this.networkUtils = networkUtils;
        this.workerHandler = workerHandler;

        tag = DataTransferComplianceTest.class.getSimpleName();
        malTransferDelay = Duration.standardDays(3);
        executeTestFrequency = Duration.standardMinutes(5);
        diagnosticWindow = Duration.standardDays(7);
        unconfirmedWindow = Duration.standardHours(24);

        receiver = new DataTransferReceiver(this, eldMalfunctionDbHelper, userSession);
        pollTask = new ComplianceTestRunnable(this);
    }

    /**
     * Static bridges like this one and those below let the runnable and receiver call private
     * methods and read private fields.
     */
    public static final void dispatchSendPending(DataTransferComplianceTest test, Long vehicleAssetId) {
        test.sendPendingDiagnostics(vehicleAssetId);
    }

    public static final EventFactory getEventFactory(DataTransferComplianceTest test) {
        return test.eventFactory;
    }

    public static final Handler getWorkerHandler(DataTransferComplianceTest test) {
        return test.workerHandler;
    }

    /**
     * A null status message becomes an empty string, so this never returns null.
     */
    @Override
    protected String getDetail() {
        String detail = this.statusMessage;
        if(this.statusMessage == null) {
            detail = "";
        }

        return detail;
    }

    /**
     * All four must hold: ELD regulation mode, a non-null last sync time, compliance testing not
     * disabled, and the session not reporting ready. Failing any one makes the test inapplicable.
     */
    @Override
    protected boolean isApplicable() {
        boolean applicable;
        if(this.getRegulationMode() == RegulationMode.ELD && this.getLastSyncTime() != null && !this.getUserPreferenceUtil().isComplianceTestingDisabled() && !this.getUserSession().isReady()) {
            applicable = true;
        } else {
            applicable = false;
        }

        return applicable;
    }

    public static final Duration getExecuteTestFrequency(DataTransferComplianceTest test) {
        return test.executeTestFrequency;
    }

    /**
     * Reverses both parts of start: the pending poll is removed and the receiver unregistered.
     */
    @Override
    public void stop() {
        this.workerHandler.removeCallbacks(this.pollTask);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.receiver);
    }

    public static final void recordMonitoringStart(DataTransferComplianceTest test, DateTime now, Long vehicleAssetId) {
        test.insertMonitoringMalfunction(now, vehicleAssetId);
    }

    public static final void recordFailure(DataTransferComplianceTest test, DateTime now, EldMalfunction unconfEvent, VbusData vbusData) {
        test.reportMalTransfer(now, unconfEvent, vbusData);
    }

    public static final void recordSuccess(DataTransferComplianceTest test, EldMalfunction unconfEvent, DateTime now) {
        test.updateMalfunctionEnd(unconfEvent, now);
    }

    /**
     * The first poll is posted immediately and then reposts itself. The receiver is registered
     * with the local broadcast manager, which delivers only broadcasts sent within this process.
     */
    @Override
    public void start() {
        this.workerHandler.post(this.pollTask);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION");
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION");
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION");
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.receiver, filter);
    }

    /**
     * Returns true only if the network is up and the ping was not a success or a null response.
     * The ping may have returned a failure status or thrown. Afterwards, no DiagTransfer or
     * MalTransfer record may exist for the id, and the session must not be primary. Every early
     * return gives false: no network, inside a throttle window, a null response, or Success.
     */
    @Override
    protected boolean checkCondition(VbusData vbusData) {
        boolean result;
        if (!this.networkUtils.isNetworkAvailable()) {
            result = false;
        } else {
            DateTime now = DateTime.now();
            // An UnconfirmedDataTransfer record with no end timestamp means a transfer is still
            // unconfirmed; that choice decides which throttle window applies.
            EldMalfunction unconfEvent = this.getEldMalfunctionDbHelper().findLatestEvent(this.getLastSyncTime(), EventType.UnconfirmedDataTransfer);
            boolean unconfBeginMalFlag;
            if (unconfEvent != null && unconfEvent.getEndTimestamp() == null) {
                unconfBeginMalFlag = true;
            } else {
                unconfBeginMalFlag = false;
            }

            EldMalfunction lastTest = this.getEldMalfunctionDbHelper().findLatestEvent(this.getLastSyncTime(), EventType.DataTransferMonitoring);
            // Example: the last monitoring record is 30 hours old. With an open unconfirmed
            // record, 30h is not shorter than the 24-hour window, so the ping goes ahead. Without
            // one, 30h is shorter than 7 days, so the check returns false. With no monitoring
            // record at all, neither window applies.
            if (lastTest != null) {
                Duration diff = new Duration(lastTest.getBeginTimestamp(), now);
                if (unconfBeginMalFlag && diff.isShorterThan(this.unconfirmedWindow)) {
                    return false;
                }

                if (!unconfBeginMalFlag && diff.isShorterThan(this.diagnosticWindow)) {
                    return false;
                }
            }

            // The monitoring marker is written before the ping, so the next window is measured
            // from this attempt whatever its outcome. A null id writes nothing.
            insertMonitoringMalfunction(now, this.getLastSyncTime());

            try {
                IEldConn conn = this.getApplicationState().getEldConn();
                // The registration id depends on the connected device type; when there is no
                // connection a null name is passed to the lookup.
                VbusDevice pingRequest = VbusDeviceType.Companion.fromNameOrLabel(conn != null ? conn.getDeviceName() : null).getVbusDevice();
                String authResp = this.acctPropUtil.getEldIdentifier();
                String requestMessage = this.acctPropUtil.getEldRegistrationId(pingRequest);
                FmcsaPingResponseModel responseMessage = this.fmcsaApiRequest.ping(this.getUserSession().getAccount(), authResp, requestMessage);
                // A null response returns false without recording a failure or touching the
                // unconfirmed record.
                if (responseMessage == null) {
                    return false;
                }

                FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus errorEvent = responseMessage.getStatus();
                String isNetworkAvailable;
                // Success sends the stored DiagTransfer/MalTransfer records as events and closes
                // an open unconfirmed record at now. It still returns false.
                if (errorEvent == FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus.Success) {
                    this.sendPendingDiagnostics(this.getLastSyncTime());
                    if (unconfBeginMalFlag) {
                        this.updateMalfunctionEnd(unconfEvent, now);
                    }

                    return false;
                } else if (errorEvent == FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus.ELDDecertified
                        || errorEvent == FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus.InvalidRegistrationData
                        || errorEvent == FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus.UnexpectedError) {
                    // These three failure statuses keep the server's detail text. Any other
                    // status, including null, gets a generated message such as "Unknown diagnostic
                    // status: null".
                    isNetworkAvailable = responseMessage.getDetail();
                } else {
                    isNetworkAvailable = "Unknown diagnostic status: " + (errorEvent != null ? errorEvent.name() : null);
                }

                this.statusMessage = isNetworkAvailable;
            } catch (Exception e) {
                Log.e(this.tag, "Unknown error occurred. Ping Request", e);
                ErrorLogger.INSTANCE.logThrowable(e);
                Crashlytics.logException(new VtReportErrorException("Unknown error occurred. Ping Request", e));
            }

            // Reached only after a failure status or an exception. It opens an unconfirmed record
            // or escalates an open one before the result is computed.
            this.reportMalTransfer(now, unconfEvent, vbusData);
            result = !this.getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.DiagTransfer) && !this.getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.MalTransfer) && !this.getUserSession().isPrimary();
        }

        return result;
    }

    /**
     * With no unconfirmed record, or only a closed one, a new one is started at now. With an open
     * one, a MalTransfer event is saved once the record has been open longer than three days,
     * unless a MalTransfer already exists. Example: opened 4 days ago gives 4 > 3, so the event is
     * saved; opened 2 days ago does nothing.
     */
    private final void reportMalTransfer(DateTime now, EldMalfunction unconfEvent, VbusData vbusData) {
        if(unconfEvent == null || unconfEvent.getEndTimestamp() != null) {
            this.insertUnconfirmedMalfunction(this.getLastSyncTime(), now);
        } else {
            Duration diff = new Duration(unconfEvent.getBeginTimestamp(), now);
            if(!this.getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.MalTransfer) && diff.isLongerThan(this.malTransferDelay)) {
                this.eventFactory.createEvent(this.getUserSession(), vbusData, EventType.MalTransfer, null, now).save();
            }
        }

    }

    /**
     * Sets only a begin time. The absent end timestamp is what checkCondition and the receiver
     * read as an open transfer.
     */
    private final void insertUnconfirmedMalfunction(Long vehicleAssetId, DateTime now) {
        EldMalfunction.Builder eMalfunction;
        eMalfunction = (new EldMalfunction.Builder()).withVehicleAssetId(vehicleAssetId).withBeginTimestamp(now).withEventType(EventType.UnconfirmedDataTransfer).withUserServerId(this.getUserPreferenceUtil().getUserServerId());
        this.getEldMalfunctionDbHelper().insert(eMalfunction.build());
    }

    /**
     * Copies the record through the builder and adds an end time, which closes it for later
     * open/closed checks.
     */
    private final void updateMalfunctionEnd(EldMalfunction eMalfunction, DateTime now) {
        EldMalfunction.Builder builder = (new EldMalfunction.Builder(eMalfunction)).withEndTimestamp(now);
        this.getEldMalfunctionDbHelper().update(builder.build());
    }

    /**
     * Begin and end are both set to now, making a point-in-time marker that the ping throttle in
     * checkCondition measures from.
     */
    private final void insertMonitoringMalfunction(DateTime now, Long vehicleAssetId) {
        EldMalfunction.Builder eventBuilder;
        if(vehicleAssetId == null) {
            return;
        }

        eventBuilder = (new EldMalfunction.Builder()).withVehicleAssetId(vehicleAssetId.longValue()).withBeginTimestamp(now).withEndTimestamp(now).withEventType(EventType.DataTransferMonitoring).withUserServerId(this.getUserPreferenceUtil().getUserServerId());
        this.getEldMalfunctionDbHelper().insert(eventBuilder.build());
    }

    /**
     * Creates one event, stamped with the current time, for each stored DiagTransfer and
     * MalTransfer record of the id, and saves it. A null id sends nothing.
     */
    private final void sendPendingDiagnostics(Long vehicleAssetId) {
        if(vehicleAssetId == null) {
            return;
        }

        for (EldMalfunction event : this.getEldMalfunctionDbHelper().findEventsOfTypes(vehicleAssetId.longValue(), EventType.DiagTransfer, EventType.MalTransfer)) {
            this.eventFactory.createEventFromMalfunction(this.getUserSession(), this.getVbusData(), event, DateTime.now()).save();
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
