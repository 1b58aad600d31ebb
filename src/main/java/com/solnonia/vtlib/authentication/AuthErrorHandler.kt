/*
 * Turns any error thrown while authenticating into feedback on the owner's authenticator view and
 * gives back an empty Optional, fitting RxJava's Function so it can act as an error-mapping step.
 * It always stops the loading indicator and logs the error to logcat and to the file log first.
 * After that it branches on the error type.
 */
package com.solnonia.vtlib.authentication

import android.accounts.Account
import android.content.Intent
import android.util.Log

import app.StringRes
import app.crash.ErrorLogger

import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.OutdatedAppException
import com.solnonia.vtlib.exceptions.TransactionTimeoutException
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtIoException

internal class AuthErrorHandler<T, R>(
        private val owner: AuthenticatorPresenter,
        private val account: Account?,
        private val otherAccount: Account?,
        private val accountName: String
) : io.reactivex.functions.Function<Throwable, com.google.common.base.Optional<Intent>> {
    override fun apply(error: Throwable): com.google.common.base.Optional<Intent> {
        owner.authenticatorView.setLoading(false)
        Log.e(owner.TAG, error.message, error)
        ErrorLogger.INSTANCE.logMessageToFile(owner.appContext, owner.TAG, "Error authenticating account.", error)

        when (error) {
            is AccountCreationException -> {
                // Network and timeout failures report their error code; other failures show the message.
                if (!(error.cause is VtIoException || error.cause is TransactionTimeoutException)) {
                    owner.authenticatorView.showError(error.message ?: "")
                } else {
                    // The cast assumes both cause types are SolnoNiaException subclasses; the
                    // numeric code comes from the errorCode wrapper's value.
                    val errorCode = (error.cause as SolnoNiaException).errorCode.value
                    // True only when both the account and the other account are present; for
                    // example, one null account makes the status show the no-account case.
                    val hasAccount = account != null && otherAccount != null
                    owner.authenticatorView.showStatus(hasAccount, accountName, errorCode)
                }
            }
            is OutdatedAppException -> {
                // The second argument is the negation of forceUpdate, so the prompt can be
                // dismissed only when the update is not forced.
                owner.authenticatorView.showProgress(error.message
                        ?: "", !error.forceUpdate)
            }
            else -> {
                owner.authenticatorView.showError(owner.appContext.getString(StringRes.account_creator_error_unknown))
            }
        }

        // Every path ends here, so a caller never gets an Intent from this handler.
        return com.google.common.base.Optional.absent()
    }
}
