package com.solnonia.hvat.main_activity;

import android.app.NotificationManager;

public final class SplashFragment_MembersInjector {

    /**
     * The fragment's presenter and notification manager are set through these field setters, not
     * through a constructor.
     */
    public static void injectPresenter(SplashScreenFragment instance, SplashLoader presenter) {
        instance.splashPresenter = presenter;
    }

    public static void injectNotificationManager(SplashScreenFragment instance, NotificationManager notificationManager) {
        instance.notificationManager = notificationManager;
    }

}
