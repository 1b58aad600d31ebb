/*
 * Runnable that calls updateUI on the host listener's owner when run.
 */
package com.solnonia.vtlib.util;

final class UiUpdateRunnable implements Runnable {
    final CountryPrefListener host;

    @Override
    public final void run() {
        this.host.owner.updateUI();
    }

    UiUpdateRunnable(CountryPrefListener host) {
        this.host = host;
    }
}
