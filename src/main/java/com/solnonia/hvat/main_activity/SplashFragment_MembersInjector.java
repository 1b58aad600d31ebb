/*
 * Dagger members injector that fills the splash fragment's splashPresenter and notificationManager
 * fields from providers. injectMembers asks each provider for a value on every call, so whether
 * fragments share instances depends on how those providers are scoped.
 */
package com.solnonia.hvat.main_activity;

import android.app.NotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashFragment_MembersInjector implements MembersInjector<SplashScreenFragment> {
    private final Provider<SplashLoader> presenterProvider;
    private final Provider<NotificationManager> notificationManagerProvider;

    public SplashFragment_MembersInjector(Provider<SplashLoader> presenterProvider,
            Provider<NotificationManager> notificationManagerProvider) {
        this.presenterProvider = presenterProvider;
        this.notificationManagerProvider = notificationManagerProvider;
    }

    /**
     * Static, so a single field can be set without an injector instance.
     */
    public static void injectPresenter(SplashScreenFragment instance, SplashLoader presenter) {
        instance.splashPresenter = presenter;
    }

    public static void injectNotificationManager(SplashScreenFragment instance, NotificationManager notificationManager) {
        instance.notificationManager = notificationManager;
    }

    @Override
    public void injectMembers(SplashScreenFragment instance) {
        injectPresenter(instance, presenterProvider.get());
        injectNotificationManager(instance, notificationManagerProvider.get());
    }
}
