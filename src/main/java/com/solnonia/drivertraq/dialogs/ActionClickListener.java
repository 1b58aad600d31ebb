/*
 * Each click calls SwitchEquipmentDialog.onSaveClicked on the dialog given at construction; the
 * clicked view is ignored.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final SwitchEquipmentDialog fragment;

    ActionClickListener(SwitchEquipmentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SwitchEquipmentDialog.onSaveClicked(this.fragment);
    }
}
