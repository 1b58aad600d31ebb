package app.di.providers;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;

import dagger.android.AndroidInjector;

/**
 * Injects DriverLogFormDialog; the nested Builder creates an injector for each instance.
 */
public interface DialogSubcomponent
    extends AndroidInjector<DriverLogFormDialog> {

  interface Builder extends AndroidInjector.Factory<DriverLogFormDialog> {}
}
