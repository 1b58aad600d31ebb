/*
 * Keeps a VbusConnectionHandler in step with user preference changes. Each changed key is compared
 * in turn with keys read from the handler's context string resources, and the first match updates
 * the handler through its static access methods. Keys matching none of them are ignored.
 */
package com.solnonia.vtlib.services.service_vbus;

import app.StringRes;

import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;
import com.solnonia.vtlib.util.AppHelper;

import org.joda.time.Duration;

/**
 * User Preference Listener for Vbus
 */
public final class VbusPreferenceListener implements OnUserPreferenceChangeListener {
    final VbusConnectionHandler owner;

    VbusPreferenceListener(VbusConnectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onUserPreferenceChanged(String key) {
        if (key.equals(VbusConnectionHandler.accessContext(owner).getString(StringRes.key_prefs_hos_exceptions))) {

            // Re-reads the exception list and stores only whether NotCmv is in it.
            VbusConnectionHandler.accessSetNotCmv(owner,
                    VbusConnectionHandler.accessUserPrefs(owner).getHosExceptions().contains(HosException.NotCmv));

        } else if (key.equals(VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.preference_vbus_data_sync_enabled_key))) {

            VbusConnectionHandler.accessSetVbusDataSyncEnabled(owner,
                    VbusConnectionHandler.accessUserPrefs(owner).isVbusDataSyncEnabled());

        } else if (key.equals(VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.preference_unit_of_distance_key))) {

            // The unit is stored before the change callback runs, so the callback sees the new
            // unit.
            VbusConnectionHandler.accessSetDistanceUnit(owner,
                    VbusConnectionHandler.accessUserPrefs(owner).getUnitOfDistance());
            VbusConnectionHandler.accessOnDistanceUnitChanged(owner);

        } else if (key.equals(VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.preference_vbus_save_interval_key))) {

            // The preference holds seconds, converted here to a Duration; restarting the save
            // timer makes the new interval take effect.
            VbusConnectionHandler.accessSetSaveInterval(owner,
                    Duration.standardSeconds(VbusConnectionHandler.accessUserPrefs(owner).getVbusSaveIntervalSeconds()));
            VbusConnectionHandler.accessRestartSaveTimer(owner);

        } else if (key.equals(VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.preference_vbus_speed_threshold_aobrd_key))) {

            // Recomputed only for AOBRD vehicles. The base is the user's custom threshold if set,
            // else the account's, times the multiplier for the handler's stored distance unit; 10
            // times 1.6 gives 16.0, which is then pushed into the speed filter.
            if (VbusConnectionHandler.accessSelectedVehicle(owner).getRegulationMode() == RegulationMode.AOBRD) {
                double multiplier = VbusConnectionHandler.accessUserPrefs(owner).hasCustomAobrdSpeedThreshold()
                        ? VbusConnectionHandler.accessUserPrefs(owner).getAobrdSpeedThreshold()
                        : VbusConnectionHandler.accessAccountPropertyUtil(owner).getAobrdSpeedThreshold();
                double distanceMultiplier = AppHelper.INSTANCE.getDistanceMultiplier(
                        VbusConnectionHandler.accessDistanceUnit(owner));

                VbusConnectionHandler.accessSetSpeedThreshold(owner, multiplier * distanceMultiplier);

                VbusConnectionHandler.accessSpeedFilter(owner).setThreshold(
                        VbusConnectionHandler.accessSpeedThreshold(owner));
            }
        } else if (key.equals(VbusConnectionHandler.accessContext(owner)
                .getString(StringRes.key_prefs_start_time_of_day))) {
            VbusConnectionHandler.accessOnStartTimeOfDayChanged(owner);
        }
    }

    @Override
    public void onUserPreferenceReinitialized() {
        // Delegates to the interface's Kotlin default implementation.
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }
}
