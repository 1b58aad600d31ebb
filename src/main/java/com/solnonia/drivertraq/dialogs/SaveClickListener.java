/*
 * Each click runs SwitchEquipmentDialog.onConfirmClicked for the stored dialog; the clicked view
 * is ignored.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {

    final SwitchEquipmentDialog fragment;

    SaveClickListener(SwitchEquipmentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SwitchEquipmentDialog.onConfirmClicked(this.fragment);
    }
}
