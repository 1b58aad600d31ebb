/*
 * Feeds vehicle data from a peripheral reached through a data channel into VbusDataSource. start
 * connects with this object as the channel listener. Once the channel opens, a device-specific
 * queue of setup commands built in the constructor is written one command per callback, the first
 * from onOpened and each next one from onFlowChanged. Incoming chunks without the acknowledgement
 * text are handed to LineBufferAppender on the worker handler. The static responseBuffer accessors
 * and processLine expose the line buffer and the parser outside the instance. parseVbusData fills
 * the current VbusData and replaces it with the processVbusData result.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public final class AtrackVbusManager extends VbusDataSource implements com.garmelix.terminalio.ChannelListener {
    private final String tag = AtrackVbusManager.class.getSimpleName();
    private final com.garmelix.terminalio.TIOPeripheral peripheral;
    /**
     * Any received chunk that contains this text, matched case-sensitively, is dropped before
     * buffering.
     */
    private final String okResponse = "$OK";
    /**
     * Created empty in the constructor; otherwise reached only through getResponseBuffer and
     * setResponseBuffer.
     */
    private StringBuilder responseBuffer;
    /**
     * Holds the setup commands in send order. poll removes the head, so each command goes out at
     * most once per instance, and an empty queue yields null.
     */
    private final LinkedList<byte[]> commandQueue;
    
    /**
     * This callback does nothing. Only onFlowChanged, with the same parameters, advances the
     * command queue.
     */
    @Override
    public void onParamsChanged(@Nullable com.garmelix.terminalio.DataChannel connection, int baudRate, int status) {
    }
    
    @Override
    public void dispose() {
        // Closing can throw IOException, which is only logged so that super.dispose still runs.
        try {
            com.garmelix.terminalio.DataChannel connection = this.peripheral.getConnection();
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            Log.d(this.tag, "Failed to stop connection", e);
        }
        
        super.dispose();
    }
    
    @Override
    public void onOpened(@Nullable com.garmelix.terminalio.DataChannel connection) throws IOException {
        Log.d(this.tag, "Connected to ATrack " + this.peripheral.getAddress());
        if (connection != null) {
            // Hands the head of the queue to the connection. Each later onFlowChanged(connection,
            // baudRate, status) callback hands over the next command, so the commands go out one at a time
            // in constructor order.
            connection.write(this.commandQueue.poll());
        }
    }
    
    @Override
    public void onDataReceived(@Nullable com.garmelix.terminalio.DataChannel connection, @Nullable byte[] data) {
        if (data != null) {
            String output = new String(data, Charsets.UTF_8);
            // ignoreCase is false, so lowercase text does not match. A chunk containing the
            // acknowledgement anywhere is discarded whole, including any data around it.
            if (StringsKt.contains(output, this.okResponse, false)) {
                return;
            }
            
            // Buffering and parsing move onto the worker handler, so this callback only decodes
            // the chunk for the check.
            final Runnable action = new LineBufferAppender(data, this);
            this.getWorkerHandler().post(action);
        }
    }
    
    @Override
    public void start() {
        try {
            // Continues only when getConnectionState() returns 0. Any other value is logged, and in
            // debug mode also sent to ErrorLogger.
            if (this.peripheral.getConnectionState() == 0) {
                this.peripheral.connect(this);
            }
            else {
                Log.d(this.tag, "Failed to connect to ATrack. Connection status: " + this.peripheral.getConnectionState());
                if (this.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(this.tag, "Failed to connect to ATrack. Connection status: " + this.peripheral.getConnectionState(), (Throwable) null);
                }
            }
        } catch (NullPointerException ex) {
            // A NullPointerException from the peripheral becomes a failure status for the error
            // handler.
            Log.d(this.tag, "Failed to connect to ATrack peripheral", ex);
            this.getErrorHandler().notifyStatus("Failed to connect to ATrack peripheral", false);
        }
    }
    
    @Override
    public void onStringReceived(@Nullable com.garmelix.terminalio.DataChannel connection, @Nullable String s) {
        // Any string arriving here is reported as a connection failure.
        Log.e(this.tag, "Failed to connect to ATrack. " + s);
        if (this.getDevicePrefs().isDebugMode()) {
            ErrorLogger.INSTANCE.logMessage(this.tag, "Failed to connect to ATrack. " + s, (Throwable) null);
        }
    }
    
    @Override
    public void onFlowChanged(@Nullable com.garmelix.terminalio.DataChannel connection, int baudRate, int status) throws IOException {
        // Each flow change sends the next queued command. Once the queue is empty, poll returns
        // null and nothing is written.
        final byte[] command = this.commandQueue.poll();
        if (command != null && connection != null) {
            connection.write(command);
        }
    }
    
    // Parses one comma separated report line into the current VbusData.
    private final void parseVbusData(String input) {
        // Kotlin's split keeps empty fields between commas, so positions stay fixed. Lines with
        // fewer than 32 fields are ignored because index 31 is the highest read.
        final List<String> fields = StringsKt.split(input, new char[] {','}, false, 0);
        if (fields.size() < 32) {
            return;
        }
        else {
            VbusData data = this.getVbusData();
            // Field 5 holds seconds, and multiplying by 1000 gives the milliseconds DateTime
            // takes, so 1000 becomes 1000000. A non-numeric value here or in a numeric field below
            // throws NumberFormatException, which is not caught in this method.
            final long timeStamp = Long.parseLong(fields.get(5)) * 1000L;
            data.setTimestamp(new DateTime(timeStamp));
            // Coordinates arrive as integers scaled by a million, so 45123456 becomes 45.123456.
            this.getVbusData().setLatitude(Double.parseDouble(fields.get(8)) / 1E06);
            this.getVbusData().setLongitude(Double.parseDouble(fields.get(9)) / 1E06);
            // The location, engine hours, odometer and speed timestamps use the current time, not
            // field 5.
            this.getVbusData().setLocationTimestamp(DateTime.now());
            this.getVbusData().setEngineHours(Double.valueOf(Double.parseDouble(fields.get(15))));
            this.getVbusData().setEngineHoursTimestamp(DateTime.now());
            // Field 26 is divided by 10, so 12345 becomes 1234.5.
            this.getVbusData().setOdometerKm(Double.valueOf(Double.parseDouble(fields.get(26)) / 10.0));
            this.getVbusData().setOdometerKmTimestamp(DateTime.now());
            VbusData milesData = this.getVbusData();
            // Field 27 is divided by 8, so 80 becomes 10.0.
            final double odomMiles = Double.parseDouble(fields.get(27));
            double divisor = 8;
            milesData.setOdometerMiles(Double.valueOf(odomMiles / divisor));
            this.getVbusData().setOdometerMilesTimestamp(DateTime.now());
            this.getVbusData().setSpeed(Double.parseDouble(fields.get(29)));
            this.getVbusData().setSpeedTimestamp(DateTime.now());
            this.getVbusData().setVin(fields.get(31));
            // The processed object replaces the current VbusData, so later getVbusData calls
            // return it.
            this.setVbusData(this.processVbusData(this.getVbusData(), false));
        }
    }
    
    @Override
    public void onStringSent(@Nullable com.garmelix.terminalio.DataChannel connection, @Nullable String s) {
        // Every sent-string callback reports this status with true, whatever the string.
        this.getErrorHandler().notifyStatus("TIOConnection disconnected", true);
    }
    
    public AtrackVbusManager(@NotNull Context appContext, @NotNull VtDevicePreferences devicePreferences,
            @NotNull IUserSession userSession, @NotNull Handler workerHandler,
            @NotNull VbusVehicle selectedVehicle, @NotNull String managerName,
            @NotNull com.garmelix.terminalio.TIOPeripheral peripheral, @NotNull io.reactivex.Observer<VbusData> vbusCachedDataObserver,
            @NotNull io.reactivex.Observer<VbusData> vbusDataObserver, @NotNull StatusCallback errorHandler,
            @NotNull VbusDevice vbusDevice) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        this.peripheral = peripheral;
        this.responseBuffer = new StringBuilder();
        Collection<byte[]> commands;
        // Both OBD-II models and both other models get the same four commands, except that the
        // second takes a different number. Any other device type gets an empty queue, so onOpened
        // receives null from poll.
        switch (vbusDevice) {
            case ATRACK_AK11_OBDII:
            case ATRACK_AX11_OBDII:
            {
                byte[][] obdCommands = new byte[4][];
                byte[] command = "AT$REST=10,7\r\n".getBytes(Charsets.UTF_8);
                obdCommands[0] = command;
                command = "AT$OBDS=0\r\n".getBytes(Charsets.UTF_8);
                obdCommands[1] = command;
                command = "AT$BTEN=2,,,,,\"%RP%SM%VN%SA%EH\",\"%JH2%JH1%JL3%JL2%JS1%JO5\"\r\n".getBytes(Charsets.UTF_8);
                obdCommands[2] = command;
                command = "AT$TRAC=,,,,,,18\r\n".getBytes(Charsets.UTF_8);
                obdCommands[3] = command;
                commands = CollectionsKt.arrayListOf(obdCommands);
            }
            break;
            
            case ATRACK_AK11:
            case ATRACK_AX11:
            {
                byte[][] defaultCommands = new byte[4][];
                byte[] command = "AT$REST=10,7\r\n".getBytes(Charsets.UTF_8);
                defaultCommands[0] = command;
                command = "AT$OBDS=19\r\n".getBytes(Charsets.UTF_8);
                defaultCommands[1] = command;
                command = "AT$BTEN=2,,,,,\"%RP%SM%VN%SA%EH\",\"%JH2%JH1%JL3%JL2%JS1%JO5\"\r\n".getBytes(Charsets.UTF_8);
                defaultCommands[2] = command;
                command = "AT$TRAC=,,,,,,18\r\n".getBytes(Charsets.UTF_8);
                defaultCommands[3] = command;
                commands = CollectionsKt.arrayListOf(defaultCommands);
                break;
            }
            default:
                commands = new ArrayList<>();
                break;
        }
        // The copy keeps the array order, which is the order the commands are sent.
        this.commandQueue = new LinkedList<>(commands);
    }
    
    /**
     * setResponseBuffer replaces the whole buffer object rather than clearing the current one.
     */
    public static final StringBuilder getResponseBuffer(AtrackVbusManager manager) {
        return manager.responseBuffer;
    }

    public static final void setResponseBuffer(AtrackVbusManager manager, StringBuilder buffer) {
        manager.responseBuffer = buffer;
    }
    
    /**
     * Entry point into the private parser for one line; lines with fewer than 32 fields change
     * nothing.
     */
    public static final void processLine(AtrackVbusManager manager, String line) {
        manager.parseVbusData(line);
    }
}
