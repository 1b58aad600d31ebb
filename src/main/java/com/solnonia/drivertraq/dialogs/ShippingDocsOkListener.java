/*
 * OK-button listener that sends the typed manifest number and shipper/commodity to
 * ShippingDocsDialog's target fragment as an activity result, then dismisses the dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

final class ShippingDocsOkListener implements View.OnClickListener {
    final ShippingDocsDialog dialog;

    @Override
    public final void onClick(View it) {
        Intent result = new Intent();
        result.putExtra("manifestNumber", ShippingDocsDialog.getManifestNumberET(dialog).getText().toString());
        result.putExtra("shipperCommodity", ShippingDocsDialog.getShipperCommodityET(dialog).getText().toString());
        Fragment targetFragment = dialog.getTargetFragment();
        if (targetFragment != null) {
            // -1 is Activity.RESULT_OK. With no target fragment the values are dropped, but the
            // dialog still closes.
            targetFragment.onActivityResult(dialog.getTargetRequestCode(), -1, result);
        }

        dialog.dismiss();
    }

    ShippingDocsOkListener(ShippingDocsDialog dialog) {
        this.dialog = dialog;
    }
}
