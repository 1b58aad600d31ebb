/*
 * Cancel-button listener that dismisses ShippingDocsDialog without sending any result to the
 * target fragment.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class ShippingDocsCancelListener implements View.OnClickListener {
    final ShippingDocsDialog dialog;

    @Override
    public final void onClick(View it) {
        dialog.dismiss();
    }

    ShippingDocsCancelListener(ShippingDocsDialog dialog) {
        this.dialog = dialog;
    }
}
