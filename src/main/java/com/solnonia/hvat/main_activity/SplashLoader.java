/*
 * Starts the splash work; SplashPresenter implements it for the splash fragment.
 */
package com.solnonia.hvat.main_activity;

public interface SplashLoader {
    void load();
}
