/*
 * Adapts API 21 scan results to BaseScanner.onLeScan, so both kinds of scanner share one filter
 * and listener path.
 */
package com.garmelix.terminalio;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Hands the results of the platform scanner to the scanner's legacy callback.
 */
@TargetApi(21)
final class LollipopScanCallback extends ScanCallback {

    private final BaseScanner scanner;

    LollipopScanCallback(BaseScanner scanner)
    {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
        // A result without a scan record is passed on as an empty array, never as null.
        byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[0];
        scanner.onLeScan(result.getDevice(), result.getRssi(), record);
    }

    @Override
    public void onScanFailed(int errorCode)
    {
        // A failed scan is only logged; the listener hears nothing.
        TerminalLog.logError("scan failed: " + errorCode);
    }
}
