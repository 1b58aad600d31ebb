/*
 * Screen callbacks the presenter uses to navigate onward or show an error.
 */
package com.solnonia.hvat.main_activity;

public interface SplashView {
    void showFirstLaunch();

    void showStartupScreen();

    void navigateToLogin();

    void navigateToMain();

    void showError(SplashPresenter.ErrorMessageModel message);

}
