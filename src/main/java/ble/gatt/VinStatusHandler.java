/*
 * Handles status replies for a VIN request. A reply with a non-empty VIN is stored in the
 * service's VbusData, and a timeout is logged and, in debug mode, also sent to the error logger.
 */
package ble.gatt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.crash.ErrorLogger;

import com.pt.sdk.BaseStatus;
import com.pt.sdk.StatusHandler;

public final class VinStatusHandler implements StatusHandler {
    final TrackerTelemetryService vehicle;

    @Override
    public void onRecv(Context context, BaseStatus status) {
        String vin = status.getValue(BaseStatus.Key.VIN);
        // TextUtils.isEmpty skips both null and empty values, so a reply without a VIN keeps the
        // stored one.
        if (!TextUtils.isEmpty(vin)) {
            this.vehicle.getVbusData().setVin(vin);
        }

    }

    @Override
    public void onError(Context context) {
        Log.e(TrackerTelemetryService.getTag(this.vehicle), "Timeout: Failed to update VIN after Engine ON!");
        if (this.vehicle.getDevicePreferences().isDebugMode()) {
            String tag = TrackerTelemetryService.getTag(this.vehicle);
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, "Timeout: Failed to update VIN after Engine ON!", null, 4, null);
        }

    }

    VinStatusHandler(TrackerTelemetryService vehicle) {
        this.vehicle = vehicle;
    }
}
