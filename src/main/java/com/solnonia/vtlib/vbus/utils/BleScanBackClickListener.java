/*
 * Handles the back click in the BLE scan dialog by reporting the fragment to its device-selected
 * listener, if one is set, and then dismissing the dialog.
 */
package com.solnonia.vtlib.vbus.utils;

import android.app.AlertDialog;
import android.view.View;

final class BleScanBackClickListener implements View.OnClickListener {
    final BleScanDialogFragment scanner;
    final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        // The listener may be null, so the callback is skipped in that case, but the dialog is
        // still dismissed.
        BleScanDialogFragment.OnDeviceSelectedListener onDeviceSelectedListener = BleScanDialogFragment.getListener(scanner);
        if (onDeviceSelectedListener != null) {
            onDeviceSelectedListener.onDeviceSelected(scanner);
        }
        scanner.dismiss();
    }

    BleScanBackClickListener(BleScanDialogFragment bleScanDialogFragment, AlertDialog alertDialog) {
        scanner = bleScanDialogFragment;
        dialog = alertDialog;
    }
}
