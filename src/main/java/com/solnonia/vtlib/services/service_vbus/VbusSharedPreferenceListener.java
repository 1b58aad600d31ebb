/*
 * Reschedules the handler's intermediate event timer when the debug intermediate event frequency
 * setting changes; every other key is ignored.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.SharedPreferences;

import app.StringRes;

import com.solnonia.hos.model.IDriverHistory;

import java.util.Objects;

/**
 * SharedPreferences Listener for Vbus
 */
final class VbusSharedPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final VbusConnectionHandler owner;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Objects.equals(key, VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.preference_debug_intermediate_event_frequency_min_key))) {
            // The last driving history is read before cancelling; with none, the timer stays
            // cancelled and nothing is rescheduled.
            IDriverHistory history = VbusConnectionHandler.accessLastDrivingHistory(owner);
            VbusConnectionHandler.accessCancelIntermediateTimer(owner);
            if (history != null) {
                VbusConnectionHandler.accessScheduleIntermediateEvent(owner, history);
            }
        }
    }

    VbusSharedPreferenceListener(VbusConnectionHandler owner) {
        this.owner = owner;
    }
}
