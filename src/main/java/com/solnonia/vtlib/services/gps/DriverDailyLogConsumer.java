/*
 * For each GPS fix, looks up the driver's daily log for the time the fix object was created. It
 * forwards the fix's coordinates and that day to the short-haul operation tracker, but only when
 * the lock screen is hidden and that day is short-haul exempt under the configured country.
 */
package com.solnonia.vtlib.services.gps;

import hos.rules.exemptions.HosExceptionChecks;

import com.solnonia.hos.model.IDriverDaily;

import io.reactivex.functions.Consumer;

final class DriverDailyLogConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        IDriverDaily loggedDay = service.getUserSession().getHosAlgorithm().getDailyAt(gpsFix.getCreatedAt());
        if (!service.getPreferenceUtil().isLockScreenVisible()) {
            if (new HosExceptionChecks(loggedDay, service.getPreferenceUtil().getCountry()).isShortHaulExempt()) {
                GpsService.getShortHaulOperationUtil(service).onLocationUpdate(service.getUserSession(), gpsFix.getLatitude(), gpsFix.getLongitude(), loggedDay);
            }
        }
    }

    DriverDailyLogConsumer(GpsService service) {
        this.service = service;
    }
}
