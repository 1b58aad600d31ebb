/*
 * Watches user preference changes for a fragment. When the show-driver-logs preference changes, it
 * relaunches the main screen, picking the activity that matches the drawer-navigation setting, and
 * finishes the hosting activity.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.content.Intent;

import app.StringRes;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import java.util.Objects;

public final class DriverLogsPreferenceListener implements OnUserPreferenceChangeListener {

    final BaseVtFragment host;

    @Override
    public void onUserPreferenceReinitialized() {
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }

    @Override
    public void onUserPreferenceChanged(String key) {
        String showDriverLogsKey = host.getAppContext().getResources().getString(StringRes.preference_show_driverlogs_key);

        // Any other key is ignored; Objects.equals also tolerates a null key.
        if (Objects.equals(key, showDriverLogsKey)) {
            Intent intent;

            // Restart the main screen so that the changed preference takes effect
            if (host.getUserPrefs().isDrawerNavigationEnabled()) {
                intent = new Intent(host.getAppContext(), MainActivityDrawer.class);
            } else {
                intent = new Intent(host.getAppContext(), MainActivity.class);
            }

            // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity is
            // brought forward and the activities above it are cleared, instead of a new copy being
            // stacked.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );

            host.startActivity(intent);

            Activity activity = host.getActivity();
            // getActivity returns null once the fragment is detached; in that case the new screen
            // is only started.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /* package */ DriverLogsPreferenceListener(BaseVtFragment host) {
        this.host = host;
    }
}
