/*
 * Drives one Bluetooth LE logger through a single shared EldDevice: scanning by advertised name,
 * opening and closing a GATT connection, and writing text commands to a characteristic with a
 * one-byte sequence number in front. Two background tasks use that link. DebugUploadTask collects
 * lines from debugQueue after a DEBUG command and posts them to a server, while FirmwareUpdateTask
 * waits for a downloaded file and streams it in 20-byte packets, reading replies from cmdQueue,
 * rxQueue and ackQueue. Both tasks share the sequence counter, dataMode and the downloading flag
 * with this object, and every return path of either task sets dataMode back to normal. The write
 * paths dereference gatt and characteristic, so they need a connection with a characteristic
 * already set.
 */
package app.eld.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EldDevice {
    BluetoothGattCharacteristic characteristic;
    Context context;
    /**
     * Incremented after every packet written. Being a byte, it wraps from 127 to -128, so the
     * value the device sees repeats every 256 packets.
     */
    private byte sequence;
    private String userAgent;

    private String version = "1.0.15";
    ArrayList<PrioritizedDevice> devices;
    ResultListener resultListener;
    BluetoothDevice device;
    BluetoothGatt gatt;
    Set<RecordType> recordTypes;
    ProgressCallback progressCallback;
    RecordHandler dataSink;
    /**
     * Set by a successful connect and required by disconnect. While it is true, connect refuses a
     * second connection.
     */
    Boolean connecting = false;
    Boolean ready;
    String statusText = "";
    String line;
    boolean servicesDiscovered = false;

    boolean updating = false;

    /**
     * Mode shared with the background tasks: sendDebugCommand sets ELD_DEBUG_DATA, and each return
     * path of DebugUploadTask and FirmwareUpdateTask sets ELD_NORMAL_DATA.
     */
    enum DataMode { ELD_NORMAL_DATA, ELD_DEBUG_DATA, ELD_FIRMWARE_UPDATE, ELD_UNKNOWN }

    DataMode dataMode = DataMode.ELD_NORMAL_DATA;

    /**
     * Set by startFirmwareDownload and cleared on every return path of FirmwareUpdateTask.
     */
    Boolean downloading = false;

    /**
     * Bounded queue of up to 100 lines. FirmwareUpdateTask reads the "Flash:" start reply and any
     * "Flash: Error" lines from it.
     */
    BlockingQueue<String> rxQueue = new LinkedBlockingQueue<>(100);
    /**
     * Holds up to 10 per-packet replies. WAIT_NEXT_PKT blocks on take() for one of them after each
     * data block.
     */
    BlockingQueue<String> ackQueue = new LinkedBlockingQueue<>(10);

    /**
     * Holds up to 20 debug lines, which DebugUploadTask polls once per second.
     */
    BlockingQueue<String> debugQueue = new LinkedBlockingQueue<>(20);

    /**
     * Holds up to 5 lines. CHECK_DOWNLOAD treats the first line it polls as the path of the
     * downloaded file.
     */
    BlockingQueue<String> cmdQueue = new LinkedBlockingQueue<>(5);

    Downloader downloader = null;
    /**
     * Id returned by Downloader.enqueueDownload. CHECK_DOWNLOAD passes it to getStatusText to
     * follow the download.
     */
    long downloadId = 0;
    /**
     * Byte count of the downloaded file, taken from available() when the file is opened. A value
     * of 0 means there is nothing to flash.
     */
    int fileSize = 0;
    /**
     * Filled by ServerCheckTask and returned by checkLatestVersion. It keeps its previous value
     * when a check fails.
     */
    String serverVersion = "";
    private TextListener listener;
    /**
     * Cleared by startFirmwareDownload. The update task stops waiting and reports a disconnect
     * error when it finds this true.
     */
    boolean disconnected = false;


    Boolean scanning = false;

    String downloadUrl;

    /**
     * Holds the FirmwareUpdateTask thread started by the latest startFirmwareDownload call.
     */
    Thread updateThread = null;

    /**
     * Keeps disconnect from running a second time while a close is pending.
     */
    boolean closing = false;

    /**
     * Passed as false both for connectGatt's autoConnect and for hardware batching in the scan
     * settings.
     */
    static final Boolean DISABLED = false;
    private static final Boolean DEBUG_ENABLED = true;


    /**
     * The one shared object. The private constructor is reached only from getInstance, so once
     * getInstance has returned, instance refers to this same object.
     */
    private static EldDevice instance = null;
    private static final no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat bleManager = no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat.getScanner();

    private EldDevice(Context context, String userAgent) {
        scanning = false;
        downloading = false;
        this.context = context;
        characteristic = null;
        this.sequence = 0;
        this.userAgent = userAgent;
        this.recordTypes  = EnumSet.noneOf(RecordType.class);
    }

    /**
     * A Handler created without arguments binds to the current thread's Looper, so disconnect must
     * run on a thread that has one. GattCloser then runs one second after gatt.disconnect() was
     * called.
     */
    private void scheduleReset() {
        Handler h = new Handler();
        long delayInMilliseconds = 1000;
        h.postDelayed(new GattCloser(this), delayInMilliseconds);
    }

    /**
     * Acts only on a link opened by connect that is not already closing. It turns off
     * notifications when a characteristic is set, asks the stack to disconnect and schedules
     * GattCloser. This method does not clear connecting or closing.
     */
    public void disconnect()  {
        if (connecting && !closing) {
            closing = true;
            if (this.characteristic != null) {
                this.gatt.setCharacteristicNotification(this.characteristic, false);
            }
            this.gatt.disconnect();
            scheduleReset();
        }
    }

    /**
     * Returns the device address with its colons removed, so the 17-character colon form becomes
     * 12 hex characters. The same form goes to the server as mac and source.
     */
    public String getMacAddress() {
        return this.device.getAddress().replace(":","");
    }

    /**
     * The serial is the note text of the registry's current DataRecord, which DataRecordParser
     * stores from lines starting with "Data: ".
     */
    public String getSerial() {
        DataRecord dataRecord = RecordRegistry.getInstance().getDataRecord();
        return dataRecord.getNote().toString();
    }

    /**
     * Frames DEBUG and CRLF with the sequence byte in front, writes it, switches to debug mode and
     * starts DebugUploadTask to collect the reply. The returned value only says whether the
     * characteristic write was started.
     */
    public boolean sendDebugCommand() {
        byte[] byteArray;
        Boolean result;
        byte[] buffer = String.format("DEBUG\r\n").getBytes();
        byteArray = new byte[buffer.length + 1];
        System.arraycopy(buffer,0,byteArray,1,buffer.length);

        // first byte carries the packet sequence number
        byteArray[0] = sequence;
        sequence++;
        this.characteristic.setValue(byteArray);
        result = this.gatt.writeCharacteristic(this.characteristic);

        this.dataMode = DataMode.ELD_DEBUG_DATA;

        Thread updateTask = null;
        updateTask = new Thread(new DebugUploadTask(EldDevice.this.instance));
        try {
            updateTask.start();
        } catch(Exception e) {}

        return result;
    }

    /**
     * Runs ServerCheckTask on its own thread and joins it, so the caller still blocks for the
     * whole request. On failure it returns the previous serverVersion, which starts out empty.
     */
    public String checkLatestVersion(){
        ServerCheckTask serverTask;
        Thread t = new Thread(new ServerCheckTask());
        serverTask = new ServerCheckTask();
        t = new Thread(serverTask);
        t.start();
        try {
            t.join();
        } catch(Exception e) {

        }
        return serverVersion;
    }

    /**
     * Starts a firmware file download through Downloader and at once starts FirmwareUpdateTask,
     * which waits for the file and then flashes it. The return value is always true; progress and
     * errors arrive only through the listener.
     */
    public Boolean startFirmwareDownload(TextListener l, String version_request) {
        Boolean retval;
        downloading = true;
        disconnected = false;
        listener = l;
        if (downloader == null) downloader = new Downloader();
        Uri uri = null;
        // A null or empty version_request leaves reqversion out of the query. Otherwise the value
        // is appended as given after the colon-free MAC and the serial.
        if (version_request != null && version_request.length() > 0) {
            uri = Uri.parse("https://fleet.vendor.example/eld/get.php?mac=" + device.getAddress().replace(":","") + "&firmware=" + getSerial() + "&reqversion=" + version_request);

        } else {
            uri = Uri.parse("https://fleet.vendor.example/eld/get.php?mac=" + device.getAddress().replace(":","") + "&firmware=" + getSerial() );
        }
        // The Downloader is created on the first call and reused by later ones. downloadId
        // identifies this request for later status checks.
        this.downloadId = downloader.enqueueDownload(uri, EldDevice.this.instance);
        listener.onText("Status: Downloading firmware update file from server");

        updateThread = new Thread(new FirmwareUpdateTask(this.instance));

        updateThread.start();

        retval = true;
        return retval;

    }

    /**
     * Creates the object on the first call only. Later calls return it unchanged and ignore their
     * ctx and userAgent.
     */
    public static EldDevice getInstance(
            Context ctx, String userAgent
    ) {
        if (instance == null) {
            instance = new EldDevice(ctx, userAgent);
        }
        return instance;
    }


    /**
     * Stores the handler, the monitor and a copy of recordTypes, then opens a direct GATT
     * connection. It returns false when a connection is already in progress or device is null. In
     * the null case the callbacks and record types have already been replaced.
     */
    public Boolean connect(
            RecordHandler handler,
            Set<RecordType> recordTypes,
            ProgressCallback monitor,
            BluetoothDevice device) {
        if (!connecting) {
            instance.progressCallback = monitor;
            instance.dataSink = handler;
            // EnumSet.copyOf keeps later changes by the caller out of this set. It throws
            // IllegalArgumentException for an empty collection that is not an EnumSet.
            this.recordTypes = EnumSet.copyOf(recordTypes);
            if (device == null) {
                return false;
            }
            instance.device = device;
            // Connection events go to gattCallback. connecting is set here even though the
            // connection itself completes later through that callback.
            instance.gatt = instance.device.connectGatt(
                    instance.context, DISABLED, gattCallback);
            connecting = true;
            return true;
        }
        return false;
    }

    private final BluetoothGattCallback gattCallback = new EldGattCallback(this);


    /**
     * Passing true starts a filtered scan whose results go to scanCallback, and passing false
     * stops that scan. Only the scanning flag records which state was requested.
     */
    final void setActive(Boolean active) {
        if (active) {
            scanning = true;
            no.nordicsemi.android.support.v18.scanner.ScanSettings.Builder bleScanSettingsBuilder = new no.nordicsemi.android.support.v18.scanner.ScanSettings.Builder();

            bleScanSettingsBuilder.setScanMode(2);

            // Results are batched and delivered every 5000 ms instead of one by one, with hardware
            // batching turned off.
            bleScanSettingsBuilder.setReportDelay(5000L);
            bleScanSettingsBuilder.setUseHardwareBatchingIfSupported(DISABLED);

            no.nordicsemi.android.support.v18.scanner.ScanSettings settings = bleScanSettingsBuilder.build();


            List<no.nordicsemi.android.support.v18.scanner.ScanFilter> filters = new ArrayList<>();

            no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder filterBuilder = new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder();
            // Only advertisers whose name matches this string exactly are reported.
            filterBuilder.setDeviceName("IOSiX ELD");
            filters.add(filterBuilder.build()); // Add the filter to the list of filters

            // bleManager is created once when the class loads and is shared by every scan start.
            bleManager.startScan(
                    filters, settings, instance.scanCallback
            );
        } else {
            scanning = false;
            // The scan is stopped with the same scanCallback that started it.
            no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat.getScanner().stopScan(instance.scanCallback);
        }
    }

    private no.nordicsemi.android.support.v18.scanner.ScanCallback scanCallback = new EldScanCallback(this);


    /**
     * Collects debug output from debugQueue until the device signals the end or stays quiet, then
     * posts it in one form-encoded request. It sets dataMode back to normal even when the request
     * fails.
     */
    private class DebugUploadTask implements Runnable {
        EldDevice owner;
        String debugLine;

        int idleCount = 0;

        Boolean finished = false;

        DebugUploadTask(EldDevice owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                String logData = "";

                // Each empty one-second poll adds one to idleCount, and only lines containing
                // "DEBUG:" reset it. The loop therefore ends after ten empty polls since the last
                // such line, about ten seconds, or when the completion marker arrives. Other lines
                // are kept but neither reset nor add to the count.
                while (!finished && idleCount < 10) {
                    debugLine = null;
                    debugLine = owner.debugQueue.poll(1000L, TimeUnit.MILLISECONDS);
                    if (debugLine != null) {
                        logData += debugLine;
                        if (debugLine.contains("DEBUG: output completed")) {
                            finished = true;
                        } else if (debugLine.contains("DEBUG:")) {
                            idleCount = 0;
                        }
                    } else {
                        idleCount++;
                    }
                }
                if (logData.length() > 0) {
                    Log.i("EldStr: dbgUpload", logData);
                    URL url = new URL("https://fleet.vendor.example/eld/debug.php");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try {
                        // The log is sent as the fields source (the colon-free MAC), data and
                        // action. getEncodedQuery percent-encodes them for the form body.
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("source", owner.getMacAddress())
                                .appendQueryParameter("data", logData)
                                .appendQueryParameter("action", "upload");

                        String query = builder.build().getEncodedQuery();
                        // The encoded query is plain ASCII, so its byte count matches what print
                        // writes and fits the fixed-length streaming mode.
                        urlConnection.setFixedLengthStreamingMode(query.getBytes().length);
                        PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                        out.print(query);
                        out.close();
                        urlConnection.connect();
                        int responseCode=urlConnection.getResponseCode();
                        // The response code is only logged and is not returned to the caller.
                        Log.i("EldStr","response code: " + Integer.toString(responseCode));
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                // Reached both after an upload and when nothing was collected.
                owner.dataMode = DataMode.ELD_NORMAL_DATA;
            } catch (Exception e) {
                Log.i("ELD_FW", String.valueOf(e.getMessage()));
                owner.dataMode = DataMode.ELD_NORMAL_DATA;
            }
        }

    }



    /**
     * State machine that flashes the downloaded firmware. CHECK_DOWNLOAD waits for the file,
     * INIT_UPDATE sends STARTFLASH and WAIT_UPDATE_START waits for a "Flash:" line.
     * SEND_FILE_BYTES and WAIT_NEXT_PKT then alternate until the file is used up, FINALIZE_UPDATE
     * sends ENDFLASH and EXIT_UPDATE releases everything.
     */
    private class FirmwareUpdateTask implements Runnable {
        int blockCounter = 0;
        int ackCount = 0;
        EldDevice owner;
        String line;

        String lastLine;

        int retryCount = 0;

        UpdateState state;

        byte[] dataBlock;

        FirmwareUpdateTask(EldDevice owner) {
            this.owner = owner;
            this.state = UpdateState.CHECK_DOWNLOAD;
            // Each data packet is 20 bytes: the sequence byte, one fixed byte, a two-byte block
            // number and 16 bytes of file data.
            this.dataBlock = new byte[20];
        }

        @Override
        public void run() {
            byte[] byteArray;
            byte[] buffer;
            Boolean result;

            InputStream iStream = null;
            BufferedInputStream bis = null;

            try {
                while (true) {
                    // continue restarts the while loop and re-reads state. A case that ends
                    // without continue or return runs straight into the case below it.
                    switch (state) {
                        case CHECK_DOWNLOAD:
                            lastLine = "";
                            try {
                                // Waits up to one second for the file path line. A null result
                                // just counts as another try.
                                lastLine = owner.cmdQueue.poll(1000L, TimeUnit.MILLISECONDS);
                                String status = EldDevice.this.downloader.getStatusText(EldDevice.this.downloadId);
                                // Gives up when the downloader status contains ERROR, or after
                                // more than 100 one-second polls with no path, roughly 100
                                // seconds.
                                if (status.contains("ERROR") || (retryCount > 100 && lastLine == null)) {
                                    listener.onText("Status: Error downloading " + status);
                                    downloading = false;
                                    dataMode = DataMode.ELD_NORMAL_DATA;
                                    return;
                                }
                                retryCount++;
                                line = status.replace("STATUS_SUCCESSFUL Filename:", "");
                                Log.i("ELD_FW",status);

                            } catch(Exception e) {
                                Log.i("ELD_FW",e.getMessage());
                                listener.onText("Status: Exception - Error downloading " + e.getMessage());
                                downloading = false;
                                dataMode = DataMode.ELD_NORMAL_DATA;

                                return;
                            }
                            // No path has arrived yet, so the loop goes back and polls again.
                            if (lastLine == null) {
                                continue;
                            }
                            Log.i("ELD_FW","download completed");
                            this.state = UpdateState.INIT_UPDATE;
                            try {
                                // The queued line carries a "file:" prefix. Removing it leaves the
                                // text that is parsed as a URI and opened through the
                                // ContentResolver.
                                Uri uri = Uri.parse(lastLine.replace("file:",""));
                                iStream = owner.context.getContentResolver().openInputStream(uri);
                                bis = new BufferedInputStream(iStream);
                                // The value from available() sets the progress total and the mark
                                // limit. A value of 0 goes straight to EXIT_UPDATE with an
                                // already-latest message.
                                fileSize = bis.available();
                                if (fileSize == 0) {
                                    state = UpdateState.EXIT_UPDATE;
                                    listener.onText("Status: Already on latest release");
                                    continue;
                                }
                                // A mark limit of fileSize + 16 keeps the whole file rewindable,
                                // so reset() in WAIT_NEXT_PKT can return to its start after a
                                // "Flash: Error" reply.
                                bis.mark(fileSize + 16);
                                // After the three-second pause, execution falls into INIT_UPDATE.
                                Thread.sleep(3000);
                            } catch(Exception e) {
                                FileUtils.INSTANCE.closeQuietly(bis);
                                FileUtils.INSTANCE.closeQuietly(iStream);
                                listener.onText("Status: Error processing downloaded file ");
                                downloading = false;
                                dataMode = DataMode.ELD_NORMAL_DATA;

                                Log.i("ELD_FW",e.getMessage());
                                return;
                            }


                        // STARTFLASH is framed like the other commands: sequence byte first, then
                        // the text and CRLF. ackCount restarts at zero for the new transfer.
                        case INIT_UPDATE:
                            listener.onText("Status: Initiating firmware update " + Integer.toString(fileSize));
                            buffer = String.format("%s\r\n", "STARTFLASH").getBytes();
                            byteArray = new byte[buffer.length + 1];
                            System.arraycopy(buffer, 0, byteArray, 1, buffer.length);
                            byteArray[0] = sequence;
                            ackCount = 0;
                            sequence++;

                            // From here on, writes go out without response until EXIT_UPDATE or
                            // the outer catch restores the default write type.
                            owner.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            owner.characteristic.setValue(byteArray);

                            result = owner.gatt.writeCharacteristic(characteristic);

                            state = UpdateState.WAIT_UPDATE_START;
                        // take() blocks with no timeout. Any line that does not contain "Flash:"
                        // keeps the task in this state unless disconnected is already true.
                        case WAIT_UPDATE_START:
                            try {
                                lastLine =  owner.rxQueue.take();
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            if (lastLine.contains("Flash:")) {
                                try {
                                    // After "Flash:" arrives, the task waits ten seconds before
                                    // sending the first data block.
                                    Thread.sleep(10000);
                                } catch(Exception e) {
                                    Log.i("ELD_FW_UPDATE",e.getMessage());
                                }
                                state = UpdateState.SEND_FILE_BYTES;
                            } else {
                                Log.i("ELD_FW_UPDATE",lastLine);
                                if (owner.disconnected) {
                                    state = UpdateState.EXIT_UPDATE;
                                    listener.onText("Status: Error disconnect detected");

                                }
                            }
                            continue;

                        case SEND_FILE_BYTES:
                            try {
                                int got = 0;
                                int n;
                                // Reads until the 16 payload bytes after the 4-byte header are
                                // filled, or until read returns 0 or -1. At end of file, got may
                                // be below 16.
                                while (got < 16 && (n = bis.read(this.dataBlock, 4 + got, 16 - got)) > 0) {
                                    got += n;
                                }
                                // Zero-pads the unused tail, so a final chunk of 5 bytes leaves
                                // bytes 9 to 19 zero and every packet stays 20 bytes long.
                                Arrays.fill(this.dataBlock, 4 + got, 20, (byte) 0);
                                this.dataBlock[0] = sequence;
                                sequence++;
                                this.dataBlock[1] = -2;
                                // The block number goes out high byte first, so block 300 is sent
                                // as 1 and 44. Only 16 bits fit, so the numbering repeats after
                                // 65536 blocks.
                                this.dataBlock[2] = (byte) (blockCounter >> 8);
                                this.dataBlock[3] = (byte) (blockCounter);
                                blockCounter++;
                                owner.characteristic.setValue(this.dataBlock);
                                result = owner.gatt.writeCharacteristic(owner.characteristic);
                                Log.i("ELD_FW_UPDATE_wrt","Block: " + Integer.toString(blockCounter) + " " + result.toString());
                                ackCount++;
                                // blockCounter has already been incremented. When it reaches 63,
                                // the test (63 + 1) % 64 == 0 holds and the status shows 64 * 16 =
                                // 1024 bytes, and a new report follows every 64 blocks.
                                if ((blockCounter + 1) % 64 == 0) {
                                    listener.onText("Status: Bytes Uploaded: " + Integer.toString((blockCounter + 1)*16,10));
                                }

                                this.state = UpdateState.WAIT_NEXT_PKT;
                            } catch(IOException e) {
                                Log.i("ELD_FW_UPDATE_2",e.getMessage());
                                // state is still SEND_FILE_BYTES and nothing has been incremented
                                // yet, so a read error retries the same step.
                                continue;
                            }
                        // Reached by falling through after each block. It blocks for one ack, then
                        // checks rxQueue for a device error before choosing the next state.
                        case WAIT_NEXT_PKT:
                            String ack = new String();

                            try {
                                ack =  owner.ackQueue.take();
                                if (ack != null) {
                                    Log.i("ELD_FW_UPDATE_STAT", ack);
                                }
                            } catch (Exception e) {
                                Log.i("ELD_FW_UPDATE_PKT",e.getMessage());
                                // Only a disconnect ends the update here. Otherwise ack stays
                                // empty and the steps below still run.
                                if (owner.disconnected) {
                                    state = UpdateState.EXIT_UPDATE;
                                    listener.onText("Status: Error disconnect detected");
                                    continue;
                                }

                            }
                            try {
                                // ackCount counts blocks since its last reset. Below 6, a Success
                                // ack with data left chooses another block and anything else
                                // chooses FINALIZE_UPDATE; at 6 the counter is reset to zero.
                                if (ackCount < 6) {
                                    if (ack.contains("Success") && bis.available() > 0) {
                                        state = UpdateState.SEND_FILE_BYTES;
                                    } else {
                                        state = UpdateState.FINALIZE_UPDATE;
                                    }
                                } else {
                                    ackCount = 0;
                                }
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            try {
                                // A zero timeout returns at once, with null when no line is
                                // waiting.
                                lastLine = owner.rxQueue.poll(0L, TimeUnit.MILLISECONDS);
                                if (lastLine != null) {
                                    Log.i("ELD_FW_MSG: [", lastLine + "]");
                                }
                                if (lastLine != null && lastLine.contains("Flash: Error ")) {
                                    Log.i("ELD_FW_MSG: [", lastLine + "]");
                                    // "Flash: Error " is 13 characters long, so substring(13)
                                    // keeps the block number: "Flash: Error 42" with CRLF yields
                                    // 42.
                                    String num = lastLine.replace("\r\n", "").substring(13);
                                    int errorBlock = Integer.parseInt(num, 10);
                                    // The stream rewinds to the mark at the file start and skips
                                    // 42 * 16 = 672 bytes, so sending resumes at block 42 with the
                                    // counter set to match.
                                    bis.reset();   // Error occurred, lets go back to before this is applied
                                    bis.skip(errorBlock * 16);
                                    blockCounter = errorBlock;
                                    // Drains every other queued rx line so that older replies are
                                    // not read after the resend starts.
                                    while (lastLine != null) {
                                        lastLine = owner.rxQueue.poll(0L, TimeUnit.MILLISECONDS);
                                    }

                                }
                            } catch(Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            try {
                                // This last check sets the next state from the file data still
                                // available, replacing the choice made above.
                                if (bis.available() > 0) {
                                    this.state = UpdateState.SEND_FILE_BYTES;
                                } else {
                                    this.state = UpdateState.FINALIZE_UPDATE;
                                }
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            continue;
                        // Closes the file streams, frames ENDFLASH like STARTFLASH and reports
                        // completion, then moves to EXIT_UPDATE, which restores the write type.
                        case FINALIZE_UPDATE:
                            buffer = String.format("%s\r\n", "ENDFLASH").getBytes();
                            try {
                                bis.close();
                                iStream.close();
                            } catch(Exception e) {
                                Log.i("ELD_FW_UPDATE",e.getMessage());
                            }
                            byteArray = new byte[buffer.length + 1];
                            System.arraycopy(buffer, 0, byteArray, 1, buffer.length);
                            byteArray[0] = sequence;
                            ackCount = 0;
                            sequence++;

                            owner.characteristic.setValue(byteArray);

                            result = owner.gatt.writeCharacteristic(characteristic);

                            state = UpdateState.EXIT_UPDATE;

                            Log.i("ELD_FW_UPDATE","Got to FINALIZE_UPDATE");
                            listener.onText("Status: Update completed");
                            continue;

                        // Common exit: quietly closes both streams, restores the default write
                        // type and clears downloading and the data mode before the thread ends.
                        case EXIT_UPDATE:
                            FileUtils.INSTANCE.closeQuietly(bis);
                            FileUtils.INSTANCE.closeQuietly(iStream);
                            owner.characteristic.setWriteType(
                                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            owner.downloading = false;
                            owner.dataMode = DataMode.ELD_NORMAL_DATA;
                            return;

                        default:
                            break;
                    }
                }
            } catch(Exception e) {
                // Any exception not caught inside a case ends the task here, with the same cleanup
                // as EXIT_UPDATE and a disconnect message.
                Log.i("ELD_FW_UPDATE","Got to interrupt exception");
                owner.downloading = false;
                owner.dataMode = DataMode.ELD_NORMAL_DATA;
                FileUtils.INSTANCE.closeQuietly(bis);
                FileUtils.INSTANCE.closeQuietly(iStream);
                if (owner.characteristic != null) {
                    owner.characteristic.setWriteType(
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                state = UpdateState.EXIT_UPDATE;
                listener.onText("Status: Error disconnect detected");
            }

        }
    }

    /**
     * Asks the server whether newer firmware exists, sending the colon-free MAC, the serial and
     * check=1, and leaves the reply in serverVersion.
     */
    private class ServerCheckTask implements Runnable {
        ServerCheckTask()
        {
        }

        @Override
        public void run() {
            int len = 0;
            byte buffer[] = new byte[20];

            try {
                String CONST_CMD = "";
                CONST_CMD = "https://fleet.vendor.example/eld/get.php?mac=" + EldDevice.this.device.getAddress().replace(":", "") + "&firmware=" + getSerial() + "&check=1";
                URL url = new URL(CONST_CMD);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    // Makes a single read of at most 10 bytes, so a longer reply is cut off, and
                    // read may return fewer bytes than were sent.
                    len = bis.read(buffer, 0, 10);
                    // A reply whose first character is 0 is stored as "0". Any other reply is kept
                    // as the len bytes read, decoded as UTF-8.
                    if (buffer[0] == '0') {
                        serverVersion = "0";
                    } else {
                        serverVersion = new String(buffer, 0, len,"UTF-8");
                    }
                } finally {
                    urlConnection.disconnect();
                }

            } catch(Exception e) {
                Log.i("ELD_FW",e.getMessage());
            }

        }

    }
}
