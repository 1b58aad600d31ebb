/*
 * Forwards only ELD data records: each one is wrapped in an EldRecordUpdater and posted to the
 * handler, and every other record type is dropped.
 */
package ble.gatt;

import android.os.Handler;
import android.util.Log;

import app.crash.ErrorLogger;
import app.eld.device.EldRecord;
import app.eld.device.RecordHandler;
import app.eld.device.RecordType;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.jetbrains.annotations.Nullable;

public final class EldDataListener extends RecordHandler {
    final EldVbusManager manager;
    final Handler handler;
    final VtDevicePreferences preferences;
    
    @Override
    public void onRecord(@Nullable EldRecord record, @Nullable RecordType type) {
        if (type == RecordType.ELD_DATA_RECORD) {
            // The try covers only the posting. An exception thrown later while the updater runs on
            // the handler is not caught here.
            try {
                this.handler.post(new EldRecordUpdater(this, record));
            } catch (Exception e) {
                Log.e(EldVbusManager.getTag(this.manager), "failed to parse iosix data", e);
                if (this.preferences.isDebugMode()) {
                    ErrorLogger.INSTANCE.logThrowable(e);
                }
            }
            
        }
    }
    
    EldDataListener(EldVbusManager manager, Handler handler, VtDevicePreferences preferences) {
        this.manager = manager;
        this.handler = handler;
        this.preferences = preferences;
    }
}
