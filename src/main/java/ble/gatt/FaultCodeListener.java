/*
 * Handles fault-code events from the client, registered in VbusSession.onCanAddressFetched. It
 * stores the carried string and the current time in the session's VbusData.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.m;
import c.a.a.a.o;

import org.joda.time.DateTime;

class FaultCodeListener extends o {
    final VbusSession service;

    FaultCodeListener(VbusSession vbusSession) {
        super();
        this.service = vbusSession;
    }

    @Override // c.a.a.a.o
    public void a(m event) {
        // Takes the session lock so that code and timestamp change together with the other field
        // updates.
        synchronized (this.service.lock) {
            Log.d(VbusSession.TAG, "Fault Code -->" + event.a().b() + "<--");
            this.service.getVbusData().setFaultCode((String) event.a().b());
            this.service.getVbusData().setFaultCodeTimestamp(DateTime.now());
        }
    }
}
