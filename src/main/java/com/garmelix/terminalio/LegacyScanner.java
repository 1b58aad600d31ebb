/*
 * Scanner built on the adapter's older startLeScan/stopLeScan calls, with itself as the callback.
 * start stores the config and context in inherited fields before scanning, and stop unregisters
 * the same callback.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

final class LegacyScanner extends BaseScanner {

    public LegacyScanner(BluetoothAdapter adapter, ScanListener listener)
    {
        super(adapter, listener);
    }

    @Override
    public void start(ScanConfig config, Context context)
    {
        scanConfig = config;
        this.context = context;
        // start legacy scanning
        bluetoothAdapter.startLeScan(this);
    }

    @Override
    public void stop() {
        bluetoothAdapter.stopLeScan(this);
    }

}
