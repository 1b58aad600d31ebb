/*
 * Restarts discovery from an empty list: it clears the fragment's devices, refreshes the list
 * view, and then starts a new scan.
 */
package com.solnonia.vtlib.vbus.utils;

import android.app.AlertDialog;
import android.view.View;

final class ClearListClickListener implements View.OnClickListener {
    final BleScanDialogFragment scanner;
    final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        BleScanDialogFragment.getDevices(scanner).clear();
        // The adapter is notified before scanning so the visible list empties straight away
        // instead of showing stale rows.
        BleScanDialogFragment.getScanResultsAdapter(scanner).notifyDataSetChanged();
        BleScanDialogFragment.startScan(scanner);
    }

    ClearListClickListener(BleScanDialogFragment bleScanDialogFragment, AlertDialog alertDialog) {
        scanner = bleScanDialogFragment;
        dialog = alertDialog;
    }
}
