/*
 * Runs a driver login as a Callable that yields true or false. It logs in through the owner
 * dialog's server authenticator, then checks the password against the name of the current session
 * account. Any exception gives false after logging.
 */
package com.solnonia.drivertraq.dialogs;

import android.util.Log;

import app.crash.ErrorLogger;

import java.util.concurrent.Callable;

final class AuthenticateCallable<V> implements Callable<Boolean> {

    final DriverAuthenticationDialog owner;
    final String username;
    final String password;

    public final boolean authenticateAccount() {
        try {
            this.owner.getServerAuthenticator().login(this.username, this.password);
            // Reached only when login did not throw, so the result comes from the account store's
            // password check, not from login alone.
            boolean passwordMatches = this.owner.getAccountGeneral().checkPassword(this.owner.getUserSession().getAccount().name, this.password);

            return passwordMatches;
        } catch (Exception e) {
            // ErrorLogger reporting runs only in debug mode; the Log.e below runs either way.
            if (this.owner.getAppComponent().getAppPreferences().isDebugMode()) {
                String TAG = DriverAuthenticationDialog.getTag(this.owner);
                ErrorLogger.INSTANCE.logMessage(TAG, "Authentication Failed", null);
                ErrorLogger.INSTANCE.logThrowable(e);
            }

            Log.e(DriverAuthenticationDialog.getTag(this.owner), "Authentication Failed", e);
            return false;
        }
    }

    AuthenticateCallable(DriverAuthenticationDialog owner, String username, String password) {
        this.owner = owner;
        this.username = username;
        this.password = password;
    }

    @Override
    public Boolean call() {
        return authenticateAccount();
    }
}
