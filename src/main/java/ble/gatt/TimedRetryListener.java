/*
 * Overrides the two-argument a so that, after the inherited behaviour runs, the same request and
 * retry count are passed on to the three-argument a with the fixed value 15000L.
 */
package ble.gatt;

import c.a.a.b_2;

class TimedRetryListener extends c.a.a.a.j_2 {
    final VbusSession service;

    TimedRetryListener(VbusSession service) {
        this.service = service;
    }

    @Override
    public void a(b_2 request, int numberOfRetries) {
        super.a(request, numberOfRetries);
        a(request, 15000L, numberOfRetries);
    }
}
