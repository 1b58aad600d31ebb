package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each advertisement a scanner accepts.
 */
interface ScanListener {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
