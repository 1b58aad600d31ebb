/*
 * Click listener that forwards a view tap to VbusDeviceInfoDialog's static confirmDisconnect for
 * the dialog it was built with.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final VbusDeviceInfoDialog dialog;

    @Override
    public final void onClick(View it) {
        VbusDeviceInfoDialog.confirmDisconnect(dialog);
    }

    ConfirmClickListener(VbusDeviceInfoDialog dialog) {
        this.dialog = dialog;
    }
}
