/*
 * Receives signals for one named vehicle field and acts only on those of the SUBSCRIPTION kind.
 * Each reading is either handled at once through the session or added to the session's pending
 * queue, depending on its time. The queue is kept at or below 38000 entries.
 */
package ble.gatt;

import android.util.Log;

import c.a.a.a.q;
import c.a.a.a.s;
import c.a.a.a.t;

class VehicleDataSubscriber extends s {
    final VbusSession service;
    final String fieldName;

    VehicleDataSubscriber(VbusSession service, String fieldName) {
        this.service = service;
        this.fieldName = fieldName;
    }

    @Override
    public void a(q signal) {
        t reading = signal.a();
        // Signals of any other kind are ignored without logging.
        if (signal.b() == c.a.a.a.k.a_2.SUBSCRIPTION) {
            // Readings older than 16 seconds are queued instead of handled in real time
            if (reading.a().plusSeconds(16).isBeforeNow()) {
                service.pendingQueue.add(new VbusSession.QueuedReading(fieldName, reading));
                Log.d(VbusSession.TAG, "Will be Queued: " + fieldName + ": " + String.valueOf(reading.b()) + " , Time: " + reading.a());
                // This check runs after each add. If the queue held 38000 entries, the new one
                // makes 38001 and poll() removes the head, bringing it back to 38000.
                if (service.pendingQueue.size() > 38000) {
                    service.pendingQueue.poll();
                }
            } else {
                Log.d(VbusSession.TAG, "Realtime:" + fieldName + ": " + String.valueOf(reading.b()) + " , Time: " + reading.a());
                // Only fresh readings reach handleReading directly. Queued readings are left in
                // pendingQueue for the session.
                service.handleReading(fieldName, reading);
            }
        }
    }

    @Override
    public boolean a() {
        return false;
    }
}
