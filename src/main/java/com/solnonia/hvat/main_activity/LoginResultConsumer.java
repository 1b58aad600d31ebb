package com.solnonia.hvat.main_activity;

import com.google.common.base.Optional;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Checks in order: an error is shown first. With no logged-in sessions, the first-launch screen
 * appears until vbus was previously started, and the startup screen after that. Otherwise the
 * foreground session's notifications preference chooses between main and login.
 */
final class LoginResultConsumer<T> implements io.reactivex.functions.Consumer<Optional<SplashPresenter.ErrorMessageModel>> {

    final SplashPresenter presenter;

    @Override
    public final void accept(Optional<SplashPresenter.ErrorMessageModel> errorMessage) {
        IUserSession userSession;
        Intrinsics.checkExpressionValueIsNotNull(errorMessage, "errorMessage");
        if (errorMessage.isPresent()) {
            SplashPresenter.access$getView$p(presenter).showError(errorMessage.get());
        } else if (SplashPresenter.access$getAppState$p(presenter).getLoggedInSessions().isEmpty()) {
            VtDevicePreferences devicePrefs = SplashPresenter.access$getDevicePrefs$p(presenter);
            if (!devicePrefs.isVbusPreviouslyStarted()) {
                SplashPresenter.access$getView$p(presenter).showFirstLaunch();
            } else {
                SplashPresenter.access$getView$p(presenter).showStartupScreen();
            }
        } else {
            UserSessionManager appState = SplashPresenter.access$getAppState$p(presenter);
            userSession = appState.requireForegroundSession();
            if (userSession.getUserPreferenceUtil().isNotificationsEnabled()) {
                SplashPresenter.access$getView$p(presenter).navigateToMain();
            } else {
                SplashPresenter.access$getView$p(presenter).navigateToLogin();
            }
        }

    }

    LoginResultConsumer(SplashPresenter presenter) {
        this.presenter = presenter;
    }

}
