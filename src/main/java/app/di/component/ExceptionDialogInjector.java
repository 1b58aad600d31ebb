/*
 * Declares the injector for ExceptionDialog that DaggerExceptionDialogInjector implements; build
 * needs both setters called first.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.ExceptionDialog;

public interface ExceptionDialogInjector {

    void injectExceptionDialog(ExceptionDialog exceptionDialog);

    interface Builder {
        ExceptionDialogInjector.Builder setExceptionDialog(ExceptionDialog exceptionDialog);

        ExceptionDialogInjector.Builder setComponent(AppComponent component);

        ExceptionDialogInjector build();
    }
}
