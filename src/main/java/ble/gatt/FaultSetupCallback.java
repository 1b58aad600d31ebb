/*
 * Completion callback for the fault-code alarm setup in VbusSession: it logs a non-null error, and
 * success does nothing.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.v;

class FaultSetupCallback extends v<Void> {
    final VbusSession service;

    FaultSetupCallback(VbusSession vbusSession) {
        super();
        this.service = vbusSession;
    }

    @Override // c.a.a.a.v
    public void a(Throwable th, Void r2) {
        if (th != null) {
            Log.e(VbusSession.TAG, "Error setting up fault code alarm", th);
        }
    }
}
