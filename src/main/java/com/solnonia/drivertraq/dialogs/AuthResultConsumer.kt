package com.solnonia.drivertraq.dialogs

import io.reactivex.functions.Consumer

/**
 * Runs onSuccess when the credentials were accepted, onFailure otherwise.
 */
internal class AuthResultConsumer(private val onSuccess: () -> Unit, private val onFailure: () -> Unit) : Consumer<Boolean> {
    override fun accept(authenticated: Boolean) {
        if (authenticated) onSuccess() else onFailure()
    }
}
