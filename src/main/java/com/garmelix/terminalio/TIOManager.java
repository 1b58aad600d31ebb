/*
 * Process-wide registry of Terminal I/O peripherals by address. initialize creates the single
 * instance, and getInstance throws until it has run. Saved addresses are loaded from shared
 * preferences at construction, scans started with the Terminal I/O service UUID add new entries,
 * and savePeripherals writes the addresses back. Each scan result goes to the current callback as
 * found when its address was new, otherwise as an update; done stops the scan and drops the
 * callback.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Keeps the Terminal I/O peripherals found by scans (and saved by earlier runs) by address.
 */
public class TIOManager implements ScanListener {

    private static TIOManager instance;

    private static final String PREFS = "TIOManager";
    private static final String KEY_PERIPHERALS = "peripherals";

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * There is one entry per address, so repeated advertisements reuse the same TIOPeripheral and
     * its connection.
     */
    private final LinkedHashMap<String, TIOPeripheral> peripherals = new LinkedHashMap<String, TIOPeripheral>();
    private BaseScanner scanner;
    private TIOManagerCallback callback;

    private TIOManager(Context context)
    {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        loadPeripherals();
    }

    public static synchronized void initialize(Context context)
    {
        // Later calls are ignored, even with another context; only the application context is
        // kept.
        if (instance == null)
            instance = new TIOManager(context.getApplicationContext());
    }

    public static TIOManager getInstance()
    {
        if (instance == null)
            throw new IllegalStateException("TIOManager is not initialized");
        return instance;
    }

    public synchronized TIOPeripheral findPeripheral(String address)
    {
        return peripherals.get(address);
    }

    public synchronized void startScan(TIOManagerCallback callback)
    {
        this.callback = callback;
        // The callback is replaced even when a scan already runs, so a second call redirects
        // results without restarting the scan. With no Bluetooth adapter, no scan starts.
        if (scanner != null || adapter == null)
            return;
        scanner = Build.VERSION.SDK_INT >= 21 ? new LollipopScanner(adapter, this) : new LegacyScanner(adapter, this);
        scanner.start(new ScanConfig(TerminalConnection.SERVICE_UUID), context);
    }

    public synchronized void stopScan()
    {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    /**
     * Stores the known addresses, so the next run finds them without a scan.
     */
    public synchronized void savePeripherals()
    {
        Set<String> addresses = new HashSet<String>(peripherals.keySet());
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_PERIPHERALS, addresses).apply();
    }

    /**
     * Stops scanning and forgets the scan callback.
     */
    public synchronized void done()
    {
        stopScan();
        callback = null;
    }

    private void loadPeripherals()
    {
        if (adapter == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String address : prefs.getStringSet(KEY_PERIPHERALS, new HashSet<String>())) {
            // Stored strings that are not valid Bluetooth addresses are skipped.
            if (BluetoothAdapter.checkBluetoothAddress(address))
                peripherals.put(address, new TIOPeripheral(adapter.getRemoteDevice(address), context));
        }
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        TIOPeripheral peripheral;
        boolean found;
        TIOManagerCallback cb;
        // Lookup, insert and the read of the callback happen under the lock. The callback itself
        // runs outside it, so its code does not block other threads using the manager.
        synchronized (this) {
            peripheral = peripherals.get(device.getAddress());
            found = peripheral == null;
            if (found) {
                peripheral = new TIOPeripheral(device, context);
                peripherals.put(device.getAddress(), peripheral);
            }
            cb = callback;
        }
        if (cb == null)
            return;
        if (found)
            cb.onPeripheralFound(peripheral);
        else
            cb.onPeripheralUpdate(peripheral);
    }
}
