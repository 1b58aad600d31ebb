/*
 * Sets the dialog fragment's presenter from a provider; each injectMembers call takes whatever
 * instance the provider returns at that moment.
 */
package com.solnonia.drivertraq.dialogs.a;

import javax.inject.Provider;

public final class CountryCycleSelectorFragmentInjector implements dagger.MembersInjector<CountryCycleSelectorDialogFragment> {
    private final Provider<CountryCycleSelectorPresenter> presenterProvider;

    public CountryCycleSelectorFragmentInjector(Provider<CountryCycleSelectorPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static void injectPresenter(CountryCycleSelectorDialogFragment accountDialogFragment, CountryCycleSelectorPresenter presenter) {
        // Writes the public field directly, which getPresenter then reads.
        accountDialogFragment.presenter = presenter;
    }

    @Override
    public void injectMembers(CountryCycleSelectorDialogFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }
}
