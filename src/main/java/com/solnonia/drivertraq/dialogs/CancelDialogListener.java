/*
 * On click, dismisses the SwitchEquipmentDialog's dialog without calling its save or cancel
 * handlers; getDialog must be non-null then.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener {

    final SwitchEquipmentDialog fragment;

    CancelDialogListener(SwitchEquipmentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getDialog().dismiss();
    }
}
