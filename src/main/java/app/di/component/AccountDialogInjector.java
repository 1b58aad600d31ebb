/*
 * Declares an injector for CountryCycleSelectorDialogFragment; its builder takes only the
 * fragment, with no setComponent.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorDialogFragment;

public interface AccountDialogInjector {

    void injectAccountDialog(CountryCycleSelectorDialogFragment countryCycleSelectorDialog);

    interface Builder {

        AccountDialogInjector.Builder setAccountDialog(CountryCycleSelectorDialogFragment countryCycleSelectorDialog);

        AccountDialogInjector build();
    }
}
