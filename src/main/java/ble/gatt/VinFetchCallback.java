/*
 * Stores a fetched VIN in the session's vin field and copies it into the session's vbus data. A
 * failure is only logged, and leaves the existing VIN and data unchanged.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

class VinFetchCallback extends v<String> {
    final VbusSession service;

    VinFetchCallback(VbusSession service) {
        this.service = service;
    }

    @Override
    public void a(Throwable failureReason, String readingValue) {
        if (failureReason != null) {
            Log.e(VbusSession.TAG, "Error fetching VIN", failureReason);
        } else {
            // The field is written outside the lock. Only the update to the vbus data below is
            // guarded.
            this.service.vin = readingValue;
            Log.d(VbusSession.TAG, "Retrieved VIN-->" + readingValue + "<--");
            // Holding service.lock orders this write with other code that locks the same object
            // around the vbus data.
            synchronized (this.service.lock) {
                this.service.getVbusData().setVin(this.service.vin);
            }
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
