/*
 * Logs the outcome of subscribing to one vehicle data field. The field name given at construction
 * is used only in these log lines. A non-null Throwable gives an error log, and success gives a
 * debug log.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

class FieldSubscribeCallback extends v<Void> {
    final VbusSession service;
    final String fieldName;

    FieldSubscribeCallback(VbusSession service, String fieldName) {
        this.service = service;
        this.fieldName = fieldName;
    }

    @Override
    public void a(Throwable failureReason, Void signal) {
        if (failureReason != null) {
            Log.e(VbusSession.TAG, "Error subscribing to vehicle data field: " + fieldName, failureReason);
        } else {
            Log.d(VbusSession.TAG, "=================== Subscribed to " + fieldName);
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
