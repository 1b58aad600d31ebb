package com.solnonia.drivertraq.dialogs.a;

public final class CountryCycleSelectorFragmentInjector implements d.b_2<CountryCycleSelectorDialogFragment> {
    /**
     * Field injection entry point. It sets the presenter that onCreateDialog later attaches.
     */
    public static void injectPresenter(CountryCycleSelectorDialogFragment accountDialogFragment, CountryCycleSelectorPresenter presenter) {
        accountDialogFragment.presenter = presenter;
    }
}
