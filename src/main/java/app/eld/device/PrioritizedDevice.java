/*
 * Pairs a scanned Bluetooth device with its name and signal strength so that a list of them can be
 * sorted by RSSI.
 */
package app.eld.device;

import android.bluetooth.BluetoothDevice;

public class PrioritizedDevice implements Comparable<PrioritizedDevice> {

    private BluetoothDevice device;
    private int rssi;
    private String name;

    PrioritizedDevice(String name, int rssi, BluetoothDevice device) {
        this.name = name;
        this.rssi = rssi;
        this.device = device;
    }

    public int getRssi() {
        return this.rssi;
    }

    @Override
    public int compareTo(PrioritizedDevice peripheral) {
        return Integer.compare(this.getRssi(), peripheral.getRssi());
    }
}
