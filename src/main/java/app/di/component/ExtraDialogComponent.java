/*
 * Declares a component that injects a DutyStatusChangeDialog, created through a Builder that
 * receives that dialog.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;

public interface ExtraDialogComponent {
  void inject(DutyStatusChangeDialog dialog);

  interface Builder {
    Builder setDialog(DutyStatusChangeDialog dialog);

    ExtraDialogComponent build();
  }
}
