/*
 * Drives an ELM-style adapter by running command queues over the cached stream and turning the
 * replies into vehicle data. The first calculateEngineHours runs an init queue, retrying each
 * command until it succeeds. When that queue finishes, InitJobListener marks the manager
 * initialized and calls loadRequiredVars, which sends baud commands for J1939 devices only. Each
 * isDataComplete then runs a data queue chosen by the protocol, and DataJobListener hands every
 * reply to parseVbusData. All queues go through runJobs and share errorCount, which a success
 * resets and which ends the queue and reports a timeout once it passes the limit.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.bluetooth.VehicleDataField;
import app.crash.ErrorLogger;
import app.transport.stream.Connection;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.ResponseException;
import com.github.pires.obd.exceptions.UnsupportedCommandException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.utils.CanBaudRate;
import com.solnonia.vtlib.vbus.utils.protocol.VbusRequest;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.DeviceProbe;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.EngineHours;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.J1939EngineRpm;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.TotalDistance;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.Vin;
import com.solnonia.vtlib.vbus.utils.protocol.j1939.WheelSpeed;
import com.solnonia.vtlib.vbus.utils.protocol.obd2.EngineRpm;
import com.solnonia.vtlib.vbus.utils.protocol.obd2.VehicleSpeed;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public final class Elm327VbusManager extends VbusStreamReader {
    /**
     * Package-private so the listener classes can log under the same tag.
     */
    final String tag = Elm327VbusManager.class.getSimpleName();
    /**
     * The limit trips only when errorCount exceeds it, so the 31st counted failure in a row ends
     * the queue.
     */
    private final int maxErrors = 30;
    /**
     * A marker that is not an ObdProtocols name, so it must never reach ObdProtocols.valueOf.
     */
    private final String j1708Protocol = "J1708";
    /**
     * Fixed in the constructor; its value selects both the protocol-select step in the init queue
     * and the command set in the data queue.
     */
    private final String protocol;
    /**
     * Assigned only in loadRequiredVars, and only for the two J1939 device types.
     */
    private CanBaudRate baudRate;

    /**
     * Source of request ids. It is reset before each init attempt and then keeps rising through
     * the baud and data queues that follow.
     */
    private long jobCounter;
    /**
     * Set only by InitJobListener when the init queue finishes. If the error limit ends that
     * queue, it stays false and the next calculateEngineHours starts init again.
     */
    boolean initialized;

    /**
     * Shared by every queue. runJobs counts I/O and interrupt failures itself, and InitJobListener
     * counts the other failures. It is set back to 0 only by a success, never when a queue starts.
     */
    int errorCount;

    /**
     * Checked before each job, so a running queue stops after the current command. onQueueFinished
     * still runs afterwards.
     */
    private boolean disposed;

    /**
     * ELM327_J1939 and ELM327_J1939_GREEN both map to SAE_J1939_CAN, ELM325_J1708 maps to the
     * J1708 marker, and every other device type maps to AUTO.
     */
    public Elm327VbusManager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, Connection stream, io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, stream, vbusCachedDataObserver, vbusDataObserver, errorHandler);

        VbusDevice deviceType = selectedVehicle.getVbusDeviceInfo().getVbusDevice();
        switch (deviceType) {
        case ELM327_J1939:
            protocol = ObdProtocols.SAE_J1939_CAN.name();
            break;
        case ELM327_J1939_GREEN:
            protocol = ObdProtocols.SAE_J1939_CAN.name();
            break;
        case ELM325_J1708:
            protocol = j1708Protocol;
            break;
        default:
            protocol = ObdProtocols.AUTO.name();
            break;
        }
    }

    /**
     * Kotlin's plus returns a new set, so the set from the base class is not modified.
     */
    @Override
    protected Set<VehicleDataField> getRequiredVars() {
        Set<VehicleDataField> vars = super.getRequiredVars();
        return kotlin.collections.SetsKt.plus(vars, VehicleDataField.VEHICLE_SPEED);
    }

    /**
     * keepJob is true here, so a failing init command stays at the head of the queue and is
     * retried. The queue ends only when every command has succeeded, the manager is disposed, or
     * the error limit trips.
     */
    @Override
    protected void calculateEngineHours() {
        if (initialized)
            return;

        // Each init attempt numbers its requests from 1 again.
        jobCounter = 0L;
        runJobs(buildInitJobs(), true, new InitJobListener(this));
    }

    @Override
    public void dispose() {
        // Set before the base class tears down, so a queue running on another thread stops at its
        // next loop check.
        disposed = true;
        super.dispose();
    }

    /**
     * Commands run in list order: probe, reset, echo off twice, line feed off, timeout 255, then
     * protocol select for every protocol except J1708.
     */
    private List<VbusRequest> buildInitJobs() {
        List<VbusRequest> initJobQueue = new LinkedList<>();

        enqueueJob(initJobQueue, new VbusRequest(new DeviceProbe("ATI")));
        enqueueJob(initJobQueue, new VbusRequest(new ObdResetCommand()));
        enqueueJob(initJobQueue, new VbusRequest(new EchoOffCommand()));
        enqueueJob(initJobQueue, new VbusRequest(new EchoOffCommand()));
        enqueueJob(initJobQueue, new VbusRequest(new LineFeedOffCommand()));
        enqueueJob(initJobQueue, new VbusRequest(new TimeoutCommand(255)));
        // The J1708 marker would make ObdProtocols.valueOf throw, so no protocol-select command is
        // sent for it. Every other protocol value is an ObdProtocols name set in the constructor.
        if (!Objects.equals(protocol, j1708Protocol)) {
            enqueueJob(initJobQueue, new VbusRequest(new SelectProtocolCommand(ObdProtocols.valueOf(protocol))));
        }

        return initJobQueue;
    }

    /**
     * J1939 gets VIN, wheel speed, RPM, total distance and engine hours. J1708 gets speed and RPM.
     * AUTO gets the generic OBD RPM, speed and coolant commands. Replies are matched by command
     * name in parseVbusData.
     */
    private List<VbusRequest> buildDataJobs() {
        List<VbusRequest> dataJob = new LinkedList<>();

        if (Objects.equals(protocol, ObdProtocols.SAE_J1939_CAN.name())) {
            enqueueJob(dataJob, new VbusRequest(new Vin()));
            enqueueJob(dataJob, new VbusRequest(new WheelSpeed()));
            enqueueJob(dataJob, new VbusRequest(new J1939EngineRpm()));
            enqueueJob(dataJob, new VbusRequest(new TotalDistance()));
            enqueueJob(dataJob, new VbusRequest(new EngineHours()));
        }
        else if (Objects.equals(protocol, j1708Protocol)) {
            enqueueJob(dataJob, new VbusRequest(new VehicleSpeed()));
            enqueueJob(dataJob, new VbusRequest(new EngineRpm()));
        }
        else {
            enqueueJob(dataJob, new VbusRequest(new RPMCommand()));
            enqueueJob(dataJob, new VbusRequest(new SpeedCommand()));
            enqueueJob(dataJob, new VbusRequest(new EngineCoolantTemperatureCommand()));
        }

        return dataJob;
    }

    /**
     * The timestamp is set before the queue runs, and the queue runs on the calling thread.
     * keepJob is false, so each command is tried once per call.
     */
    @Override
    protected void isDataComplete(VbusData vbusData) {
        vbusData.setTimestamp(DateTime.now());

        runJobs(buildDataJobs(), false, new DataJobListener(this));
    }

    /**
     * Called by InitJobListener after the init queue ends. Device types other than the two J1939
     * ones return before any command is sent.
     */
    public void loadRequiredVars() {
        VbusDevice deviceType = getVehicle().getVbusDeviceInfo().getVbusDevice();

        switch (deviceType) {
        case ELM327_J1939_GREEN:
            baudRate = CanBaudRate.J1939_15;
            break;
        case ELM327_J1939:
            baudRate = CanBaudRate.J1939_11;
            break;
        default:
            return;
        }


        sendBaudCommands(baudRate);

    }

    // With keepJob set, a job stays at the head of the queue until it succeeds
    private void runJobs(List<VbusRequest> jobQueue, boolean keepJob, JobListener listener) {

        VbusRequest job;

        // The queue empties on success, or on any attempt when keepJob is false. With keepJob
        // true, only a success empties it.
        while (jobQueue.size() > 0 && !disposed) {
            // With keepJob the head is only read and stays in place for a retry. Without it the
            // job is removed before it runs, so a failure is not retried.
            job = keepJob ? jobQueue.get(0) : jobQueue.remove(0);

            try {
                job.setState(VbusRequest.RequestState.RUNNING);
                // Writes the command and reads its reply through the streams held by the cache
                // observer.
                job.getCommand().run(getCacheObserver().getInputStream(), getCacheObserver().getOutputStream());
                // An exception thrown by the listener lands in the generic catch below and is
                // reported as a failure of this job.
                listener.onJobSucceeded(job);

                // Removal waits for success and for the listener to return, so a failed job is the
                // next one attempted.
                if (keepJob)
                    jobQueue.remove(0);

                // Because this resets the count, the limit measures counted failures since the
                // last success anywhere.
                errorCount = 0;
            }
            catch (UnsupportedCommandException e) {
                // Under keepJob an unsupported init command is retried on every pass, and
                // InitJobListener counts each failure, so it fails 31 times before the limit ends
                // init.
                job.setState(VbusRequest.RequestState.NOT_SUPPORTED);
                Log.e(tag, "Unsupported command: " + job.getCommand().getName(), e);
                // This and the other non-I/O failures reach the listener. InitJobListener adds to
                // errorCount here, but DataJobListener does not.
                listener.onJobFailed(job, e);

            }
            catch (NonNumericResponseException e) {
                job.setState(VbusRequest.RequestState.EXECUTION_ERROR);
                Log.e(tag, "NonNumeric response: " + job.getCommand().getName());
                listener.onJobFailed(job, e);

            }
            catch (ResponseException e) {
                // A response error marks the job FINISHED rather than EXECUTION_ERROR, but it
                // still reaches onJobFailed.
                job.setState(VbusRequest.RequestState.FINISHED);
                Log.e(tag, "ResponseException: " + job.getCommand().getName(), e);
                listener.onJobFailed(job, e);
            }
            catch (IOException e) {
                job.setState(VbusRequest.RequestState.EXECUTION_ERROR);
                Log.e(tag, "Failed to run ELM327 command." + job.getCommand().getName() + " -> " + e.getMessage());
                // IOException and InterruptedException count here whatever the listener. The other
                // failures count only where the listener counts them.
                errorCount++;

                // Only I/O failures pause before the next attempt, spacing out retries of the same
                // init command.
                sleepMillis(50);
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag. No pause follows, so a retried job runs again at
                // once.
                Thread.currentThread().interrupt();
                job.setState(VbusRequest.RequestState.EXECUTION_ERROR);
                Log.e(tag, "Failed to run ELM327 command." + job.getCommand().getName() + " -> " + e.getMessage());
                errorCount++;
            }
            catch (Exception e) {
                // Catches any other exception from the command or the listener and passes it to
                // the listener like the specific failures above.
                job.setState(VbusRequest.RequestState.EXECUTION_ERROR);
                Log.e(tag, "Failed to run ELM327 command." + job.getCommand().getName() + " -> " + e.getMessage());
                listener.onJobFailed(job, e);

            }

            // Checked after every job. When errorCount goes from 30 to 31, the timeout is reported
            // and the method returns without calling onQueueFinished.
            if (errorCount > maxErrors) {
                getErrorHandler().notifyStatus("ELM connection timed out", true);
                return;
            }
        }

        // Reached when the queue has emptied or the manager was disposed.
        listener.onQueueFinished();
    }

    /**
     * Matches the reply by command name, accepting either a fixed display name or a VbusData key,
     * and writes the parsed value into the current VbusData. Unparseable values are logged and
     * also written to file in debug mode, leaving the field unchanged.
     */
    void parseVbusData(VbusRequest job) {
        String result = job.getCommand().getCalculatedResult();
        String name = job.getCommand().getName();

        if (Objects.equals(name, "Vehicle Speed") || Objects.equals(name, VbusData.Companion.getVBUS_VEHICLE_SPEED_KPH())) {
            try {
                Double kph = Double.valueOf(result);

                //filter out bad results
                if (Double.compare(kph.doubleValue(), 160) > 0)
                    kph = null;

                // A reading above 160, or NaN (Double.compare ranks NaN above every number), is
                // stored as null, and the timestamp is still refreshed. A reading of 170 therefore
                // clears the speed.
                getVbusData().setVehicleSpeedKph(kph);
                getVbusData().setVehicleSpeedTimestamp(DateTime.now());
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_VEHICLE_SPEED_KPH " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, "Engine RPM") || Objects.equals(name, VbusData.Companion.getVBUS_ENG_RPM())) {
            try {
                double rpm = Double.parseDouble(result);
                // Readings outside 0..8100 are dropped without touching any field or timestamp.
                if (rpm < 0 || rpm > 8100)
                    return;

                // A zero RPM copies odometer and engine hours from the last data into the current
                // data and refreshes the odometer timestamp.
                if (rpm == 0) {
                    VbusData lastData = getLastVbusData();
                    getVbusData().setOdometerKm(lastData.getOdometerKm());
                    getVbusData().setEngineHours(lastData.getEngineHours());
                    getVbusData().setOdometerTimestamp(DateTime.now());
                    getVbusData().setEngineRpmTimestamp(DateTime.now());
                }

                getVbusData().setEngineRpm(rpm);
                getVbusData().setEngineRpmTimestamp(DateTime.now());
            } catch (NumberFormatException ex) {

                String message = "Bad Vbus Data VBUS_ENG_RPM " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_ENG_COOLANT_TEMP())) {
            try {
                // Stored as parsed, with no range check.
                getVbusData().setEngineCoolantTemp(Double.valueOf(result));
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_ENG_COOLANT_TEMP " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_ENG_TOTAL_HOURS())) {
            try {
                double hours = Double.parseDouble(result);
                // Negative hours are dropped and the previous value is kept.
                if (hours < 0) return;

                getVbusData().setEngineHours(hours);
                getVbusData().setEngineHoursTimestamp(DateTime.now());
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_ENG_TOTAL_HOURS " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_FUEL_LEVEL())) {
            try {
                // Requires an integer string, so a reply such as "45.0" fails here and is only
                // logged.
                getVbusData().setFuelLevel(Integer.parseInt(result));
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_FUEL_LEVEL " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_FUEL_ECONOMY())) {
            try {
                getVbusData().setFuelEconomy(Double.valueOf(result));
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_FUEL_ECONOMY " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_HI_RES_ODOMETER())) {
            try {
                // Unlike VBUS_ODOMETER_KM, this reading has no jump filter, only a check for
                // negatives.
                double odo = Double.parseDouble(result);
                if (odo < 0) return;

                getVbusData().setOdometerKm(odo);
                getVbusData().setOdometerTimestamp(DateTime.now());
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_HI_RES_ODOMETER " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, VbusData.Companion.getVBUS_ODOMETER_KM())) {
            try {
                Double odo = Double.valueOf(result);
                if (odo != null && Double.compare(odo, 0) < 0)
                    return;

                // For a change of more than 1000 km the last value is kept. Last 50000 with a
                // new reading of 52000 or of 0 stores 50000.
                Double lastOdo = getLastVbusData().getOdometerKm();

                // Ignore jumps of more than 1000 km from the last known reading
                if (lastOdo != null && Math.abs(odo - lastOdo) > 1000)
                    odo = lastOdo;

                getVbusData().setOdometerKm(odo);
                getVbusData().setOdometerTimestamp(DateTime.now());
            } catch (NumberFormatException ex) {
                String message = "Bad Vbus Data VBUS_ODOMETER_KM " + result;
                Log.e(tag, message);
                if (getDevicePrefs().isDebugMode())
                    ErrorLogger.INSTANCE.logMessageToFile(tag, message, null);
            }
        }
        else if (Objects.equals(name, "Vehicle Identification Number (VIN)") || Objects.equals(name, VbusData.Companion.getVBUS_VIN())) {
            // Anything other than exactly 17 characters is dropped without logging.
            if (result.length() == 17)
                getVbusData().setVin(result);
        }
    }

    /**
     * J1939_11 sends the SV 02 form and any other rate sends SV 01, followed by the ON command.
     * keepJob is false, so each command is sent once with no retry.
     */
    private void sendBaudCommands(CanBaudRate baudRate) {
        List<VbusRequest> queue = new LinkedList<>();

        if (baudRate == CanBaudRate.J1939_11) {
            enqueueJob(queue, new VbusRequest(new DeviceProbe("AT PP 2B SV 02")));
        }
        else {
            enqueueJob(queue, new VbusRequest(new DeviceProbe("AT PP 2B SV 01")));
        }

        enqueueJob(queue, new VbusRequest(new DeviceProbe("AT PP 2B ON")));

        runJobs(queue, false, new BaudSetListener(this));
    }

    /**
     * Ids keep rising across queues until the next init attempt resets the counter.
     */
    private void enqueueJob(List<VbusRequest> queue, VbusRequest job) {
        jobCounter++;
        job.setRequestId(jobCounter);
        queue.add(job);
    }

    /**
     * The argument is the sleep length in milliseconds. An interrupt cuts the sleep short,
     * restores the flag and is logged, and the caller continues.
     */
    private void sleepMillis(int maxVal) {
        // Sleep
        try {
            Thread.sleep(maxVal);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(tag, "[ELM32XBluetoothManager][parseData]Sleep Exception", e);
        }
    }

    /**
     * onJobSucceeded runs after each success. onJobFailed runs for each failure other than I/O
     * and interruption.
     * onQueueFinished runs when the queue empties or on disposal, but not when the error limit
     * trips.
     */
    interface JobListener {
        void onQueueFinished();

        void onJobSucceeded(VbusRequest job);

        void onJobFailed(VbusRequest job, Throwable e);
    }
}
