/*
 * Rebuilds the form selection screen whenever user preferences change or are reinitialized, and a
 * change to any key triggers the full rebuild.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

public final class UserPreferenceListener implements OnUserPreferenceChangeListener {
    final SelectDvirFormFragment fragment;

    @Override
    public void onUserPreferenceChanged(String key) {
        onUserPreferenceReinitialized();
    }

    UserPreferenceListener(SelectDvirFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserPreferenceReinitialized() {
        // Selections are restored first so the history load and the redraw both use them.
        SelectDvirFormFragment.restoreSelections(this.fragment);
        SelectDvirFormFragment.loadDvirHistory(this.fragment);
        SelectDvirFormFragment.refreshUi(this.fragment);
    }
}
