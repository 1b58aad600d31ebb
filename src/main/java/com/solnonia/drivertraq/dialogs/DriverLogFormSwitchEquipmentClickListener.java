/*
 * Builds a switch-equipment dialog in SWITCH mode for the view model's current date and shows it
 * over the log form, which stays open.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Opens the switch-equipment dialog for the log form's date.
 */
final class DriverLogFormSwitchEquipmentClickListener implements View.OnClickListener {
    final DriverLogFormDialog dialog;

    DriverLogFormSwitchEquipmentClickListener(DriverLogFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The date is null if setDate was never called on the view model.
        SwitchEquipmentDialog switchDialog = SwitchEquipmentDialog.Companion.newInstance(false,
                DriverLogFormDialog.getDriverLogFormViewModel(dialog).getDate(), false, SwitchEquipmentDialog.DialogAction.SWITCH, null, -1L);
        switchDialog.show(dialog.requireFragmentManager(), "SwitchEquipmentDialog");
    }
}
