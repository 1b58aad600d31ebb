/*
 * Keeps VtService's five monitoring components in step with two user preferences. A change to the
 * show-driver-logs preference starts all the components when notifications are enabled and stops
 * them otherwise, though cargo securement starts only when the country is Canada. A change to the
 * country preference starts or stops cargo securement alone. Changes arriving after the service is
 * destroyed are ignored.
 */
package com.solnonia.vtlib.services;

import app.StringRes;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import kotlin.jvm.internal.Intrinsics;

public final class VtServicePreferenceListener implements OnUserPreferenceChangeListener {
    final VtService service;

    VtServicePreferenceListener(VtService service) {
        this.service = service;
    }

    @Override
    public void onUserPreferenceChanged(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Without this guard a late notification could restart components on a service that is
        // already destroyed.
        if (VtService.isDestroyed(service)) {
            return;
        }

        if (Intrinsics.areEqual(key, service.getString(StringRes.preference_show_driverlogs_key))) {
            if (service.getUserPrefs().isNotificationsEnabled()) {
                if (service.getUserPrefs().getCountry() == Country.Canada) {
                    // Cargo securement starts only for Canada here, but the disabled branch below
                    // stops it whatever the country.
                    service.getCargoSecurementCore().start();
                }

                service.getDriverStatusCore().start();
                service.getDriverViolationCore().start();
                service.getPositionCore().start();
                service.getMalfunctionCore().start();
            } else {
                service.getCargoSecurementCore().stop();
                service.getDriverStatusCore().stop();
                service.getDriverViolationCore().stop();
                service.getPositionCore().stop();
                service.getMalfunctionCore().stop();
            }
        } else if (Intrinsics.areEqual(key, service.getString(StringRes.key_prefs_country))) {
            // With notifications on, switching to Canada starts cargo securement and switching
            // away stops it; with notifications off it is always stopped.
            if (service.getUserPrefs().isNotificationsEnabled() && service.getUserPrefs().getCountry() == Country.Canada) {
                service.getCargoSecurementCore().start();
            } else {
                service.getCargoSecurementCore().stop();
            }
        }
    }

    @Override
    public void onUserPreferenceReinitialized() {
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }
}
