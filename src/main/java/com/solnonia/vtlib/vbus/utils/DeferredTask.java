/*
 * Wraps stopping the fragment's scan in a Runnable; each run calls stopScan on the same fragment.
 */
package com.solnonia.vtlib.vbus.utils;

final class DeferredTask implements Runnable {
    final BleScanDialogFragment scanner;

    @Override
    public final void run() {
        BleScanDialogFragment.stopScan(scanner);
    }

    DeferredTask(BleScanDialogFragment bleScanDialogFragment) {
        scanner = bleScanDialogFragment;
    }
}
