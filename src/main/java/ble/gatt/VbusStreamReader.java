/*
 * Base for a vbus data source that reads from a Connection on its own thread. The constructor
 * builds a ReaderLoop around the connection and a Thread for it, and start() launches that thread.
 * The loop calls calculateEngineHours once. It then repeatedly runs the isDataComplete hook and
 * replaces the stored vbus data with the processed result, until the thread is interrupted or an
 * IOException occurs. dispose() interrupts the thread and closes the connection.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.transport.stream.Connection;
import app.bluetooth.StatusCallback;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.FileUtils;

import app.crash.ErrorLogger;

import java.io.IOException;
import java.util.Arrays;

public abstract class VbusStreamReader extends VbusDataSource {
    private final String TAG = VbusStreamReader.class.getSimpleName();
    /**
     * One loop and one thread per instance. The Connection is reachable only through the loop.
     */
    private final ReaderLoop reader;
    private final Thread thread;

    public VbusStreamReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession session, Handler workerHandler,
            VbusVehicle selectedVehicle, String managerName, Connection streamAdapter,
            io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
        super(appContext, devicePreferences, session, workerHandler, selectedVehicle, managerName,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);
        reader = new ReaderLoop(streamAdapter);
        // The thread is created but not started, so no data is read until start() is called.
        thread = new Thread(reader);
    }

    private final class ReaderLoop implements Runnable {
        private final Connection streamAdapter;

        public ReaderLoop(Connection streamAdapter) {
            this.streamAdapter = streamAdapter;
        }

        /**
         * Called from dispose() and from the loop's exits, so the same Connection can be closed
         * more than once.
         */
        public final void closeAdapter() {
            FileUtils.INSTANCE.closeQuietly(streamAdapter);
        }

        public final Connection getAdapter() {
            return streamAdapter;
        }

        @Override
        public void run() {
            // Runs once on the reader thread, before any data is processed.
            VbusStreamReader.this.calculateEngineHours();
            boolean running = true;
            // The loop ends in one of two ways. An interrupt returns at once, or an IOException
            // clears running, which falls through to closeAdapter below.
            while (running) {
                Thread thread = Thread.currentThread();
                // The interrupt flag is checked only at the top of each pass. An interrupt raised
                // during a pass takes effect on the next check.
                if (!thread.isInterrupted()) {
                    try {
                        // The base isDataComplete does nothing. A subclass can throw IOException
                        // here to end the loop before the data is processed.
                        VbusStreamReader.this.isDataComplete(VbusStreamReader.this.getVbusData());
                        // Each pass stores the processed result in place of the current data, so
                        // the next pass works on the updated value.
                        VbusStreamReader.this.setVbusData(VbusDataSource.processVbusData$default(VbusStreamReader.this, VbusStreamReader.this.getVbusData(), false, 2, null));
                    } catch (IOException e) {
                        Log.e(ReaderLoop.class.getSimpleName(), "Error retrieving data:", e);
                        StringBuilder sb = new StringBuilder();
                        sb.append("StreamReader.run.IOException e=");
                        sb.append(e.getMessage());
                        sb.append(" device=");
                        sb.append(VbusStreamReader.this.getVehicle().getVbusDeviceInfo().getLabel());
                        String message = sb.toString();
                        // The message and the throwable go to ErrorLogger only in debug mode. The
                        // exception report below is sent either way.
                        if (VbusStreamReader.this.getDevicePrefs().isDebugMode()) {
                            ErrorLogger logger = ErrorLogger.INSTANCE;
                            String tag = VbusStreamReader.this.TAG;
                            ErrorLogger.logMessage$default(logger, tag, message, null, 4, null);
                            ErrorLogger.INSTANCE.logThrowable(e);
                        }
                        Crashlytics.logException(new VtReportErrorException(VbusStreamReader.this.TAG + "." + message, e));
                        Object[] args = {VbusStreamReader.this.getManagerName()};
                        // Uses the same message format as the BLE timeout task, but fills %s with
                        // this source's manager name.
                        String format = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
                        StatusCallback errorHandler = VbusStreamReader.this.getErrorHandler();
                        errorHandler.notifyStatus(format, true);
                        running = false;
                    } catch (VtInvalidVbusDataException e) {
                        Log.e(ReaderLoop.class.getSimpleName(), "Invalid Vbus Data", e);
                    }
                } else {
                    // After an interrupt, the Connection is closed before the thread returns.
                    closeAdapter();
                    return;
                }
            }
            closeAdapter();
        }
    }

    /**
     * Hook with no default work, run once at the start of the reader thread.
     */
    protected void calculateEngineHours() {
    }

    /**
     * Hook run before each processing pass. Throwing IOException stops reading.
     */
    protected void isDataComplete(VbusData vbusData) throws IOException {
    }

    @Override
    public void dispose() {
        this.thread.interrupt();
        this.reader.closeAdapter();
    }

    /**
     * Returns the reader's Connection, not an observer.
     */
    protected final Connection getCacheObserver() {
        return this.reader.getAdapter();
    }

    @Override
    public void start() {
        this.thread.start();
    }
}
