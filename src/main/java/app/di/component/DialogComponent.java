/*
 * Declares a component that injects a DriverAuthenticationDialog, built through a Builder that
 * receives that dialog.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;

public interface DialogComponent {
  void inject(DriverAuthenticationDialog dialog);

  interface Builder {
    Builder setDialog(DriverAuthenticationDialog dialog);

    DialogComponent build();
  }
}
