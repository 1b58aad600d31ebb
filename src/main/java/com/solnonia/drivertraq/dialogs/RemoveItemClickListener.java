/*
 * Remove-button listener for one row of SwitchEquipmentDialog's trailer list. It deletes the
 * attached trailer at its fixed position when that index is still in range, then refreshes the
 * adapter and the dialog's empty view.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class RemoveItemClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        // The bounds check guards against a position that earlier removals have pushed past the
        // end of the list.
        if (SwitchEquipmentDialog.getAttachedTrailers(this.adapter.getDialog()).size() > this.position) {
            SwitchEquipmentDialog.getAttachedTrailers(this.adapter.getDialog()).remove(this.position);
        }

        this.adapter.notifyDataSetChanged();
        SwitchEquipmentDialog.updateEmptyView(this.adapter.getDialog());
    }


    final SwitchEquipmentDialog.TrailerListAdapter adapter;
    final int position;


    RemoveItemClickListener(SwitchEquipmentDialog.TrailerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
