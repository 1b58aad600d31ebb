/*
 * Logs the result of setting a device's time under VbusSession.TAG. A non-null Throwable is logged
 * as an error. Otherwise the DateTime that was set is logged at debug level. The no-argument a()
 * returns false.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

import org.joda.time.DateTime;

class DigiTimeSetCallback extends v<DateTime> {
    final VbusSession service;

    DigiTimeSetCallback(VbusSession service) {
        this.service = service;
    }

    @Override
    public void a(Throwable failureReason, DateTime signal) {
        if (failureReason != null) {
            Log.e(VbusSession.TAG, "Error setting Digi Device time.", failureReason);
        } else {
            Log.d(VbusSession.TAG, "Successfully set device time to: " + signal.toString());
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
