/*
 * Adapts SharedPreferences change callbacks to the owning watcher's onPreferenceChanged hook,
 * passing the preferences and key through unchanged.
 */
package com.solnonia.vtlib.services;

import android.content.SharedPreferences;

final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PreferenceWatcher owner;

    PrefsChangeListener(PreferenceWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        owner.onPreferenceChanged(sharedPreferences, key);
    }

}
