/*
 * Handles the result of a second ECU lookup. On success with a non-empty set, it stores one
 * element as the session's canAddress and then calls onCanAddressFetched.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

import java.util.Set;

class SecondaryEcuCallback extends v<Set<String>> {
    final VbusSession service;

    SecondaryEcuCallback(VbusSession service) {
        this.service = service;
    }

    @Override
    public void a(Throwable failureReason, Set<String> signal) {
        if (failureReason != null) {
            Log.e(VbusSession.TAG, "Error fetching ECUs", failureReason);
        } else if (signal.size() > 0) {
            // Assigned before the notification call so that onCanAddressFetched sees the new
            // address. An empty set leaves canAddress unchanged and sends no notification.
            service.canAddress = signal.iterator().next();
            service.onCanAddressFetched();
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
