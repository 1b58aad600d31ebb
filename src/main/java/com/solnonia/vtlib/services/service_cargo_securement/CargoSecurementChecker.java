/*
 * Periodic task, run on the worker handler, that checks cargo securement. It runs only while the
 * service's warning flag is set and at least the display interval has passed since the last
 * warning. It asks the service to check driving time first and then distance travelled. Whatever
 * happens, it posts itself again after the check frequency, so it keeps running until its
 * callbacks are removed.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.os.Handler;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CargoSecurementChecker implements Runnable {

    final CargoSecurementService service;
    final Handler handler;
    final VtDevicePreferences devicePreferences;

    CargoSecurementChecker(CargoSecurementService service, Handler handler, VtDevicePreferences preferences) {
        this.service = service;
        this.handler = handler;
        this.devicePreferences = preferences;
    }

    @Override
    public void run() {
        try {
            if (!CargoSecurementService.isCanada(this.service)) {
                return;
            }

            DateTime instant = DateTime.now();
            DateTime last = this.devicePreferences.getLastCargoSecurementDisplayedTimestamp();
            // Elapsed time since the last warning. With the service's 30-minute interval, a
            // warning shown at 10:00 skips both checks until 10:30.
            Duration delta = new Duration(last, instant);
            if (delta.compareTo(CargoSecurementService.getDisplayInterval(this.service)) < 0) {
                return;
            }

            // Either check may show a warning, and each warning resets the timestamp read above.
            CargoSecurementService.checkDrivingLimitFor(this.service, instant);
            CargoSecurementService.runLocationCheck(this.service);
        } finally {
            // The check always reschedules itself, also after an early return
            this.handler.postDelayed(this, CargoSecurementService.getCheckFrequency(this.service).getMillis());
        }
    }
}
