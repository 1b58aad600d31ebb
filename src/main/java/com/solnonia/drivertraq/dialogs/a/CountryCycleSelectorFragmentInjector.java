package com.solnonia.drivertraq.dialogs.a;

public final class CountryCycleSelectorFragmentInjector implements dagger.MembersInjector<CountryCycleSelectorDialogFragment> {
    /**
     * Field injection entry point. It sets the presenter that onCreateDialog later attaches.
     */
    public static void injectPresenter(CountryCycleSelectorDialogFragment accountDialogFragment, CountryCycleSelectorPresenter presenter) {
        accountDialogFragment.presenter = presenter;
    }

    /**
     * Does nothing; the fields are set only through the static inject methods.
     */
    @Override
    public void injectMembers(CountryCycleSelectorDialogFragment instance) {
    }
}
