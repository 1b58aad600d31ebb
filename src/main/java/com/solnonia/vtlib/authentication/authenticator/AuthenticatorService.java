/*
 * Hands the system's AccountManager the binder of this app's authenticator. onCreate builds the
 * authenticator and injects its dependencies from the app component before any bind, so onBind
 * always returns a ready authenticator.
 */
package com.solnonia.vtlib.authentication.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solnonia.vtlib.app.VtApplication;

/**
 * Hands the account authenticator to the system's AccountManager.
 */
public class AuthenticatorService extends Service {

    private AppAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AppAccountAuthenticator(this);
        VtApplication.Companion.getInstance().getAppComponent().getLoginTaskInjectorBuilder().build()
                .injectAuthenticator(authenticator);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
