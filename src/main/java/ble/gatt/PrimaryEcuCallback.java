/*
 * Handles the result of an ECU lookup. On success it takes one ECU name from the set, stores it in
 * the session's deviceName, and then requests the VIN for that name.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

import java.util.Set;

class PrimaryEcuCallback extends v<Set<String>> {
    final VbusSession service;

    PrimaryEcuCallback(VbusSession service) {
        this.service = service;
    }

    @Override
    public void a(Throwable failureReason, Set<String> signal) {
        if (failureReason != null) {
            Log.e(VbusSession.TAG, "Error fetching ECUs", failureReason);
        } else if (signal.size() > 0) {
            // Uses whatever element the Set's iterator yields first. With an unordered set, which
            // ECU this picks among several is not fixed.
            this.service.deviceName = signal.iterator().next();
            this.service.requestVin(this.service.deviceName);
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
