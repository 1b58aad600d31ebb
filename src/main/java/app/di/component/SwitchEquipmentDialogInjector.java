package app.di.component;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;

/**
 * Injects SwitchEquipmentDialog. Its builder must receive both the dialog and the app component
 * before build.
 */
public interface SwitchEquipmentDialogInjector {

    void injectSwitchEquipmentDialog(SwitchEquipmentDialog switchEquipmentDialog);

    interface Builder {
        SwitchEquipmentDialogInjector.Builder setSwitchEquipmentDialog(SwitchEquipmentDialog switchEquipmentDialog);

        SwitchEquipmentDialogInjector.Builder setComponent(AppComponent component);

        SwitchEquipmentDialogInjector build();
    }
}
