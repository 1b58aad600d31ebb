/*
 * Supplies the history fragment's presenter from a Dagger provider. injectMembers fetches one
 * value, and the static setter writes it straight into the fragment's field.
 */
package com.solnonia.drivertraq.dvir;

import javax.inject.Provider;

public final class DvirHistoryInjector implements dagger.MembersInjector<DvirHistoryFragment> {
    private final Provider<SessionUpdateCallback> presenterProvider;

    public DvirHistoryInjector(Provider<SessionUpdateCallback> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static void injectPresenter(DvirHistoryFragment target, SessionUpdateCallback presenter) {

        target.dvirHistoryPresenter = presenter;
    }

    @Override
    public void injectMembers(DvirHistoryFragment instance) {
        // Each call asks the provider again.
        injectPresenter(instance, presenterProvider.get());
    }
}
