/*
 * Scanner for API 21 and later, built on the adapter's BluetoothLeScanner with a
 * LollipopScanCallback bound to this instance. The constructor fetches both once, so start and
 * stop always use the same scanner and callback. start stores config and context in inherited
 * fields before scanning begins, matching how LegacyScanner prepares its own scans.
 */
package com.garmelix.terminalio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

@TargetApi(21)
final class LollipopScanner extends BaseScanner {

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public LollipopScanner(BluetoothAdapter adapter, ScanListener listener)
    {
        super(adapter, listener);
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanCallback = new LollipopScanCallback(this);
    }

    @Override
    public void start(ScanConfig config, Context context)
    {
        scanConfig = config;
        this.context = context;
        // start lollipop scanning
        scanner.startScan(scanCallback);
    }

    @Override
    public void stop() {
        scanner.stopScan(scanCallback);
    }

}
