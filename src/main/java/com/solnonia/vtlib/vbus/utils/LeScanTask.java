/*
 * Decides whether one scan result joins the fragment's device list, and adds it if so. The first
 * check is the fragment's service UUID filter, applied to the UUIDs parsed from the scan record.
 * The second skips addresses already recorded and devices with no name. The last check matches the
 * device name against the selected VBUS device type. Each accepted device is passed to addDevice
 * keyed by its address, together with a BleDevice holding name, address and rssi.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

final class LeScanTask implements Runnable {
    /**
     * Gives access to the owning fragment, whose filter, address set and device type drive every
     * decision.
     */
    final LeScanCallbackAdapter callback;
    final byte[] scanRecord;
    final BluetoothDevice device;
    final int rssi;

    @Override
    public final void run() {
        BleScanDialogFragment scanner = callback.scanner;
        UUID[] serviceUuids = BleScanDialogFragment.getServiceUuids(scanner);
        boolean noServiceFilter = serviceUuids.length == 0;
        // Without a service UUID filter every scanned device is accepted
        boolean matches = true;
        if (!noServiceFilter) {
            scanner = callback.scanner;
            byte[] record = scanRecord;
            // The record is parsed only when a filter exists, so unfiltered scans skip this work.
            List<UUID> advertisedUuids = BleScanDialogFragment.parseServiceUuids(scanner, record);
            int count = serviceUuids.length;
            int index = 0;
            // Accepts when any one requested UUID is advertised: with filter [U1, U2] and
            // advertised [U2], index 0 misses, index 1 hits and matches becomes true; if none hit,
            // the loop exits with matches false.
            while (true) {
                if (index >= count) {
                    matches = false;
                    break;
                }
                if (advertisedUuids.contains(serviceUuids[index])) {
                    matches = true;
                    break;
                }
                ++index;
            }
        }
        if (matches) {
            scanner = callback.scanner;
            HashSet knownAddresses = BleScanDialogFragment.getAddresses(scanner);
            // Addresses already recorded are skipped, so repeated advertisements from one device
            // never add a second entry, and its stored rssi is not refreshed.
            if (!knownAddresses.contains(device.getAddress())) {
                // Unnamed devices are never listed; this also keeps the name checks below from
                // running on null.
                if (device.getName() != null) {
                    String name = device.getName();
                    String address = device.getAddress();
                    int signal = rssi;
                    // The entry is built once before the type check and added unchanged by
                    // whichever case accepts the device.
                    BleScanDialogFragment.BleDevice bleDevice = new BleScanDialogFragment.BleDevice(name, address, signal);
                    scanner = callback.scanner;
                    // Only list devices whose advertised name fits the selected VBUS device type
                    switch (BleScanDialogFragment.getVbusBrandedDevice(scanner).getVbusDevice()) {
                        // Device types with no case of their own accept every named device without
                        // any name check.
                        default: {
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case IOSIX: {
                            name = device.getName();
                            // IOSIX matches the text anywhere in the name, while the other types
                            // need it at the start; all checks are case-sensitive.
                            if (!name.contains("IOSiX")) break;
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case ATRACK_AK11: 
                        case ATRACK_AK11_OBDII: {
                            name = device.getName();
                            // A name such as "AX7-1" fails the AK11 prefix but passes on "AX", so
                            // it is accepted for this type.
                            if (!name.startsWith("AK11")) {
                                name = device.getName();
                                if (!name.startsWith("AX")) break;
                            }
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case ATRACK_AX9_BLE: 
                        case ATRACK_AX9_BLE_OBDII: 
                        case ATRACK_AX7B: 
                        case ATRACK_AX7B_OBDII: {
                            name = device.getName();
                            // Accepts names starting with AX7, AX9 or BT_BLE; any other name falls
                            // through to break and is dropped.
                            if (!name.startsWith("AX7")) {
                                name = device.getName();
                                if (!name.startsWith("AX9")) {
                                    name = device.getName();
                                    if (!name.startsWith("BT_BLE")) break;
                                }
                            }
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case XIRGO: {
                            name = device.getName();
                            // Accepts a name starting with HarpBT or Link2.
                            if (!name.startsWith("HarpBT")) {
                                name = device.getName();
                                if (!name.startsWith("Link2")) break;
                            }
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case ATRACK_AX11: 
                        case ATRACK_AX11_OBDII: {
                            name = device.getName();
                            // Only names starting with AX11 are accepted for these types.
                            if (!name.startsWith("AX11")) break;
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case CALAMP_LMU_3640: 
                        case CALAMP_LMU_4230BLE: {
                            name = device.getName();
                            // Accepts a name starting with CalAmp or LMU.
                            if (!name.startsWith("CalAmp")) {
                                name = device.getName();
                                if (!name.startsWith("LMU")) break;
                            }
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case GENX6: {
                            name = device.getName();
                            // Only names starting with GENX are accepted.
                            if (!name.startsWith("GENX")) break;
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                            break;
                        }
                        case ASTUS: {
                            // ASTUS takes every named device, as the default does; as the last
                            // case it needs no break.
                            scanner = callback.scanner;
                            address = device.getAddress();
                            BleScanDialogFragment.addDevice(scanner, address, bleDevice);
                        }
                    }
                }
            }
        }
    }

    LeScanTask(LeScanCallbackAdapter leScanCallbackAdapter, byte[] record, BluetoothDevice bluetoothDevice, int signalStrength) {
        callback = leScanCallbackAdapter;
        scanRecord = record;
        device = bluetoothDevice;
        rssi = signalStrength;
    }
}
