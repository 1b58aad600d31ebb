package com.solnonia.vtlib.model

/**
 * Told when one user preference changes, by its key, and when all of them are read again.
 */
interface OnUserPreferenceChangeListener {
    fun onUserPreferenceChanged(key: String)

    fun onUserPreferenceReinitialized() {
    }
}
