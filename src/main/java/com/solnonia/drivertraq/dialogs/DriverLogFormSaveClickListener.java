/*
 * Reads the five text fields through the dialog's static getters, trims each one, passes them to
 * the view model's save and then dismisses the form.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Saves the log form's fields into the daily and closes the form.
 */
final class DriverLogFormSaveClickListener implements View.OnClickListener {
    final DriverLogFormDialog dialog;

    DriverLogFormSaveClickListener(DriverLogFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The arguments are positional strings, so their order must match save's parameters:
        // carrier, DOT number, driver, manifest, shipper commodity. Whitespace-only fields arrive
        // as empty strings.
        DriverLogFormDialog.getDriverLogFormViewModel(dialog).save(
                DriverLogFormDialog.getEtCarrier(dialog).getText().toString().trim(),
                DriverLogFormDialog.getEtCarrierDotNumber(dialog).getText().toString().trim(),
                DriverLogFormDialog.getEtDriver(dialog).getText().toString().trim(),
                DriverLogFormDialog.getEtShippingDocsManifest(dialog).getText().toString().trim(),
                DriverLogFormDialog.getEtShippingDocsShipperCommodity(dialog).getText().toString().trim());
        dialog.dismiss();
    }
}
