/*
 * Base of the platform scanners. Every LE advertisement passes through onLeScan, which filters it
 * by the service UUID of the current scan config and hands the rest to the listener; subclasses
 * start and stop the scan.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * LE scan over one adapter; results that match the scan config go to the listener.
 */
abstract class BaseScanner implements BluetoothAdapter.LeScanCallback {

    protected final BluetoothAdapter bluetoothAdapter;
    protected final ScanListener listener;
    /**
     * While this is null, or its UUID is null, every advertisement is passed on.
     */
    protected ScanConfig scanConfig;
    protected Context context;

    BaseScanner(BluetoothAdapter adapter, ScanListener listener)
    {
        this.bluetoothAdapter = adapter;
        this.listener = listener;
    }

    public abstract void start(ScanConfig config, Context context);

    public abstract void stop();

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        if (scanConfig != null && scanConfig.serviceUuid != null
                && !AdvertisementData.parse(scanRecord).containsUuid(scanConfig.serviceUuid))
            return;
        listener.onScanResult(device, rssi, scanRecord);
    }
}
