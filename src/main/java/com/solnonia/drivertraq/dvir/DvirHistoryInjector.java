package com.solnonia.drivertraq.dvir;

/**
 * Sets the presenter field directly; must run before the fragment uses it.
 */
public final class DvirHistoryInjector implements dagger.MembersInjector<DvirHistoryFragment> {

    public static void injectPresenter(DvirHistoryFragment target, SessionUpdateCallback presenter) {

        target.dvirHistoryPresenter = presenter;
    }
}
