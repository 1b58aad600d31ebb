/*
 * Applies the picked date through the list fragment, then closes the date-time dialog.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

final class ConfirmDialogClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment fragment;
    
    @Override
    public final void onClick(View view) {
        // This runs before dismiss, so the date is handled while the dialog is still open.
        WorkOrderListFragment.onDatePicked(fragment);
        WorkOrderListFragment.getDateTimeDialog(fragment).dismiss();
    }

    ConfirmDialogClickListener(WorkOrderListFragment fragment) {
        this.fragment = fragment;
    }
}
