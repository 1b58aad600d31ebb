package com.solnonia.drivertraq.dvir;

/**
 * Sets the presenter field directly; must run before the fragment uses it.
 */
public final class DvirHistoryInjector implements dagger.MembersInjector<DvirHistoryFragment> {

    public static void injectPresenter(DvirHistoryFragment target, SessionUpdateCallback presenter) {

        target.dvirHistoryPresenter = presenter;
    }

    /**
     * Does nothing; the fields are set only through the static inject methods.
     */
    @Override
    public void injectMembers(DvirHistoryFragment instance) {
    }
}
