/*
 * Updates the drawer when a user preference changes, but only for keys in MainActivityDrawer's
 * preference key set; any other key is ignored.
 */
package com.solnonia.hvat.main_activity_drawer;

import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

public final class UserPreferenceListener implements OnUserPreferenceChangeListener {
    final MainActivityDrawer drawer;

    @Override
    public void onUserPreferenceChanged(String key) {
        if (MainActivityDrawer.getPreferenceKeys(this.drawer).contains(key)) {
            MainActivityDrawer.updateDrawer(this.drawer);
        }

    }

    @Override
    public void onUserPreferenceReinitialized() {
        // Forwards to the interface's shared default body in DefaultImpls and adds no handling of
        // its own.
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }

    UserPreferenceListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }
}
