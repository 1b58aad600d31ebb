/*
 * Reads and writes preference values for one user id through UserPreferenceProvider. Each put
 * hands the value to the provider and calls onUserPreferenceChanged on the registered listeners
 * only when the provider reports a change. Each get reads the row's string value and parses it,
 * falling back to the default when there is no row or the text does not parse.
 */
package com.solnonia.vtlib.preferences

import androidx.preference.PreferenceDataStore
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user preferences of one user, kept in the user_preference table (and synced with the server)
 * instead of SharedPreferences. Preference screens write through it; each changed value is told to
 * the registered listeners by its key.
 */
class UserPreferenceDataStore(
    val userServerId: Long,
    private val userPreferenceProvider: UserPreferenceProvider
) : PreferenceDataStore() {

    /**
     * A copy-on-write list lets a listener unregister itself while it is being notified without
     * breaking the loop, since each loop walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<OnUserPreferenceChangeListener>()

    fun registerUserPreferenceChangeListener(listener: OnUserPreferenceChangeListener) {
        // addIfAbsent keeps one listener from being added twice, so it hears of each change once.
        listeners.addIfAbsent(listener)
    }

    fun unregisterUserPreferenceChangeListener(listener: OnUserPreferenceChangeListener) {
        listeners.remove(listener)
    }

    /** Tells the listeners that every preference was read again. */
    fun onUserPreferenceReinitialized() {
        for (listener in listeners) {
            listener.onUserPreferenceReinitialized()
        }
    }

    private fun notifyChanged(key: String, changed: Boolean) {
        if (changed) {
            for (listener in listeners) {
                listener.onUserPreferenceChanged(key)
            }
        }
    }

    private fun storedValue(key: String): String? =
        userPreferenceProvider.findByKey(userServerId, key)?.stringValue

    override fun putString(key: String, value: String?) {
        // Null is passed on as an empty string; if the provider saves it, a later getString gives
        // "" and not defValue.
        notifyChanged(key, userPreferenceProvider.setStringPreference(userServerId, key, value ?: ""))
    }

    override fun putBoolean(key: String, value: Boolean) {
        notifyChanged(key, userPreferenceProvider.setBooleanPreference(userServerId, key, value))
    }

    override fun putInt(key: String, value: Int) {
        notifyChanged(key, userPreferenceProvider.setIntPreference(userServerId, key, value))
    }

    override fun putLong(key: String, value: Long) {
        notifyChanged(key, userPreferenceProvider.setLongPreference(userServerId, key, value))
    }

    override fun getString(key: String, defValue: String?): String? = storedValue(key) ?: defValue

    /**
     * toBoolean is true only for "true" in any case, so other stored text such as "1" reads as
     * false, not as defValue.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean =
        storedValue(key)?.toBoolean() ?: defValue

    /**
     * Text that is not a whole number in Int range, such as "12.5", gives defValue; the same holds
     * for getLong with Long.
     */
    override fun getInt(key: String, defValue: Int): Int = storedValue(key)?.toIntOrNull() ?: defValue

    override fun getLong(key: String, defValue: Long): Long = storedValue(key)?.toLongOrNull() ?: defValue
}
