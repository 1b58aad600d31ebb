/*
 * Connects to an ELD device through its library and feeds its data records into VbusDataSource.
 * The constructor builds the record listener, the GATT writer and the debug broadcast receiver.
 * start gets the device instance, connects it with the listener, the single supported record type,
 * the writer and the Bluetooth device, then registers the receiver for local debug broadcasts, and
 * dispose undoes both steps. calculateEngineHours, reached through that receiver, needs start to
 * have run first.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.StatusCallback;
import app.eld.device.EldDevice;
import app.eld.device.RecordType;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public final class EldVbusManager extends VbusDataSource {
    public static final EldVbusManager.Companion Companion = new EldVbusManager.Companion();
    /**
     * Null until start assigns it. dispose checks for null before disconnecting, but
     * calculateEngineHours does not.
     */
    public EldDevice eldManager;
    private final BluetoothDevice btDevice;
    private final String tag = EldVbusManager.class.getSimpleName();
    /**
     * Only ELD data records are requested, the one type EldDataListener acts on.
     */
    private final Set<RecordType> supportedRecordTypes = SetsKt.setOf(RecordType.ELD_DATA_RECORD);
    private final LeGattCallback dataWriter;
    private final BroadcastReceiver debugReceiver;
    private final EldDataListener listener;
    
    public static final String getTag(EldVbusManager manager) {
        return manager.tag;
    }
    
    /**
     * Sends the device's debug command and reports the returned boolean in a short toast and the
     * debug log.
     */
    public final void calculateEngineHours() {
        EldDevice device = this.eldManager;
        final boolean debugDataSent = device.sendDebugCommand();
        Toast.makeText(this.getContext(), "Debug data sent: " + String.valueOf(debugDataSent), Toast.LENGTH_SHORT).show();
        Log.d("Debug Data Sent: ", String.valueOf(debugDataSent));
    }
    
    @Override
    public void start() {
        EldDevice device = EldDevice.getInstance(this.getContext(), "YOUR_ELD_API_KEY");
        this.eldManager = device;
        EldDevice manager = this.eldManager;
        manager.connect(this.listener, this.supportedRecordTypes, this.dataWriter, this.btDevice);
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.debugReceiver, new IntentFilter("ACTION_IOSIX_SEND_DEBUG_DATA"));
    }
    
    @Override
    public void dispose() {
        try {
            // An IllegalArgumentException from unregistering is ignored, so the disconnect and
            // super.dispose still run.
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.debugReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        
        if (this.eldManager != null) {
            EldDevice device = this.eldManager;
            device.disconnect();
        }
        super.dispose();
    }
    
    public EldVbusManager(@NotNull Context appContext, @NotNull VtDevicePreferences devicePreferences,
            @NotNull IUserSession userSession, @NotNull Handler workerHandler,
            @NotNull VbusVehicle selectedVehicle, @NotNull String managerName,
            @NotNull BluetoothDevice btDevice, @NotNull io.reactivex.Observer<VbusData> vbusCachedDataObserver,
            @NotNull io.reactivex.Observer<VbusData> vbusDataObserver, @NotNull StatusCallback errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        this.btDevice = btDevice;
        // All three helpers get the worker handler that was also passed to the base class.
        this.debugReceiver = new DebugDataReceiver(this, workerHandler);
        this.dataWriter = new LeGattCallback(this, workerHandler, managerName, errorHandler);
        this.listener = new EldDataListener(this, workerHandler, devicePreferences);
    }
    
    public static final class Companion {
        private Companion() {
            super();
        }
    }
}
