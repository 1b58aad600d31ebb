/*
 * Declares an injector for SwitchEquipmentDialog; its builder takes the dialog and an AppComponent
 * before build.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;

public interface SwitchEquipmentDialogInjector {

    void inject(SwitchEquipmentDialog switchEquipmentDialog);

    interface Builder {
        SwitchEquipmentDialogInjector.Builder setDialog(SwitchEquipmentDialog switchEquipmentDialog);

        SwitchEquipmentDialogInjector.Builder setComponent(AppComponent component);

        SwitchEquipmentDialogInjector build();
    }
}
