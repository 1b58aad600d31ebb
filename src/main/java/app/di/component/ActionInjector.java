/*
 * Declares the injector for AddOrEditEquipmentDialog, which DaggerActionInjector implements; its
 * builder needs both the dialog and an AppComponent.
 */
package app.di.component;

import app.equipment.AddOrEditEquipmentDialog;

public interface ActionInjector {

    void injectAction(AddOrEditEquipmentDialog addOrEditEquipmentDialog);

    interface Builder {
        ActionInjector.Builder setAction(AddOrEditEquipmentDialog action);

        ActionInjector.Builder setComponent(AppComponent component);

        ActionInjector build();
    }
}
