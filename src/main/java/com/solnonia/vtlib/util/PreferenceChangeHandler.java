/*
 * Applies user preference changes to a VtActivity. A change to the show-driver-logs key relaunches
 * the main screen as the drawer or the plain main activity, chosen by the new value, and finishes
 * the current activity. A change to the distance-unit or speed-threshold key refreshes the
 * lock-screen speed threshold; other keys are ignored.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;

import app.StringRes;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

public final class PreferenceChangeHandler implements OnUserPreferenceChangeListener {

    PreferenceChangeHandler(VtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserPreferenceChanged(String key) {
        if (key.equals(activity.getString(StringRes.preference_show_driverlogs_key))) {
            Intent intent;

            if (activity.getUserPrefs().isShowDriverLogs()) {
                intent = new Intent(activity, MainActivityDrawer.class);
            } else {
                intent = new Intent(activity, MainActivity.class);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task,
            // clearing activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            if (key.equals(activity.getString(StringRes.preference_unit_of_distance_key)) || key.equals(activity.getString(StringRes.preference_vbus_speed_threshold_aobrd_key)))
                activity.updateLockScreenSpeedThreshold();
        }
    }

    @Override
    public void onUserPreferenceReinitialized() {
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }

    final VtActivity activity;
}
