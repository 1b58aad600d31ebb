/*
 * Closes the list fragment's date-time dialog on tap without applying the picked date, unlike the
 * confirm listener.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment fragment;
    
    @Override
    public final void onClick(View view) {
        WorkOrderListFragment.getDateTimeDialog(fragment).dismiss();
    }

    CancelDialogClickListener(WorkOrderListFragment fragment) {
        this.fragment = fragment;
    }
}
