/*
 * Reacts to Bluetooth LE scan results on behalf of an EldDevice. Batch results in updating mode
 * become a sorted PrioritizedDevice list sent through onEntries; otherwise the first device is
 * stored and its name and address are sent through onText. An empty batch while scanning reports
 * null once and clears the scanning flag. Batch and failure paths post a ScanRestartTask 100 ms
 * later, which calls setActive(DISABLED).
 */
package app.eld.device;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

class EldScanCallback extends ScanCallback {
    final EldDevice connection;

    EldScanCallback(EldDevice connection) {
        this.connection = connection;
    }

    private void scheduleScanRestart() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new ScanRestartTask(this), 100);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        if (!results.isEmpty()) {
            ScanResult result = results.get(0);

            if (connection.updating) {
                connection.devices = new ArrayList<>();

                for (ScanResult r : results) {
                    // Colons are stripped from the address, so "AA:BB:CC" becomes "AABBCC".
                    connection.devices.add(new PrioritizedDevice(r.getDevice().getAddress().replaceAll(":", ""), r.getRssi(), r.getDevice()));
                }

                // Reverse of PrioritizedDevice's natural order, so the greatest entry comes first.
                Collections.sort(connection.devices, Collections.reverseOrder());
                scheduleScanRestart();
                connection.resultListener.onEntries(connection.devices);
            } else {
                connection.device = result.getDevice();
                scheduleScanRestart();
                String text = connection.device.getName() + " " + connection.device.getAddress();
                connection.resultListener.onText(text);
            }
        } else {
            // Clearing scanning below means null is reported only once until a new scan sets the
            // flag again.
            if (connection.scanning) {
                if (connection.updating) {
                    connection.resultListener.onEntries((ArrayList) null);
                } else {
                    connection.resultListener.onText((String) null);
                }
                scheduleScanRestart();

                connection.scanning = false;
            }
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Both branches deactivate the scan; only results that carry a device name also record the
        // device.
        if(result.getScanRecord().getDeviceName() != null) {
            connection.device = result.getDevice();
            connection.setActive(EldDevice.DISABLED);
        } else {
            connection.setActive(EldDevice.DISABLED);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        connection.resultListener.onText((String) null);
        scheduleScanRestart();
    }
}
