/*
 * Forwards user-preference change notifications to the owning watcher's onKeyChanged hook.
 * Reinitialization falls back to the listener interface's default behavior.
 */
package com.solnonia.vtlib.services;

import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import kotlin.jvm.internal.Intrinsics;

public final class UserPreferenceForwarder implements OnUserPreferenceChangeListener {
    final PreferenceWatcher owner;

    UserPreferenceForwarder(PreferenceWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onUserPreferenceChanged(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        owner.onKeyChanged(key);
    }

    @Override
    public void onUserPreferenceReinitialized() {
        // Nothing watcher-specific happens on reinitialization; only the interface's shared
        // default behavior runs.
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }

}
