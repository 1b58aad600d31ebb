/*
 * Declares an injector for DutyStatusChangeDialog whose builder takes only the dialog.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog;

public interface DialogInjector {

    void injectDialog(DutyStatusChangeDialog statusChange);

    interface Builder {
        DialogInjector.Builder setDialog(DutyStatusChangeDialog statusChange);

        DialogInjector build();
    }
}
