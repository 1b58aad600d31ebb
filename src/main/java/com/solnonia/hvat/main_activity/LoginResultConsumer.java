/*
 * Turns the result of AccountLoginCallable into the next screen, and runs on the main thread
 * because SplashPresenter observes on it. An error is shown first; otherwise the choice depends on
 * whether any session is logged in.
 */
package com.solnonia.hvat.main_activity;

import com.google.common.base.Optional;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.Intrinsics;

final class LoginResultConsumer<T> implements io.reactivex.functions.Consumer<Optional<SplashPresenter.ErrorMessageModel>> {

    final SplashPresenter presenter;

    @Override
    public final void accept(Optional<SplashPresenter.ErrorMessageModel> errorMessage) {
        IUserSession userSession;
        Intrinsics.checkExpressionValueIsNotNull(errorMessage, "errorMessage");
        if (errorMessage.isPresent()) {
            SplashPresenter.getView(presenter).showError(errorMessage.get());
        } else if (SplashPresenter.getAppState(presenter).getLoggedInSessions().isEmpty()) {
            VtDevicePreferences devicePrefs = SplashPresenter.getDevicePrefs(presenter);
            // With no sessions, this device-level flag picks between the first-launch screen and
            // the normal startup screen.
            if (!devicePrefs.isVbusPreviouslyStarted()) {
                SplashPresenter.getView(presenter).showFirstLaunch();
            } else {
                SplashPresenter.getView(presenter).showStartupScreen();
            }
        } else {
            UserSessionManager appState = SplashPresenter.getAppState(presenter);
            // At least one session is logged in here, so a foreground session is required. Its
            // notifications preference chooses the main screen over login.
            userSession = appState.requireForegroundSession();
            if (userSession.getUserPreferenceUtil().isNotificationsEnabled()) {
                SplashPresenter.getView(presenter).navigateToMain();
            } else {
                SplashPresenter.getView(presenter).navigateToLogin();
            }
        }

    }

    LoginResultConsumer(SplashPresenter presenter) {
        this.presenter = presenter;
    }

}
