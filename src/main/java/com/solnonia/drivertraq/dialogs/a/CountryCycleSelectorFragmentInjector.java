package com.solnonia.drivertraq.dialogs.a;

public final class CountryCycleSelectorFragmentInjector implements dagger.MembersInjector<CountryCycleSelectorDialogFragment> {
    /**
     * Field injection entry point. It sets the presenter that onCreateDialog later attaches.
     */
    public static void injectPresenter(CountryCycleSelectorDialogFragment accountDialogFragment, CountryCycleSelectorPresenter presenter) {
        accountDialogFragment.presenter = presenter;
    }
}
