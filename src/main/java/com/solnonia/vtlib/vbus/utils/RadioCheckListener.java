/*
 * Re-sorts the fragment's device list whenever the checked radio button changes, passing the new
 * button id so the fragment can choose the ordering.
 */
package com.solnonia.vtlib.vbus.utils;

import android.widget.RadioGroup;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final BleScanDialogFragment scanner;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        BleScanDialogFragment bleScanDialogFragment = scanner;
        // The checked id goes through unchanged, so the fragment decides which sort each button
        // selects.
        BleScanDialogFragment.sortDevices(bleScanDialogFragment, checkedId);
    }

    RadioCheckListener(BleScanDialogFragment bleScanDialogFragment) {
        scanner = bleScanDialogFragment;
    }
}
