/*
 * Handles a tap on a scan-result row by stopping the scan and sending that row's address and name
 * to the shared connection dialog, then closing.
 */
package com.solnonia.vtlib.vbus.utils

import android.view.View
import android.widget.AdapterView
import app.vbus.dialog.VbusConnectionDialog
import kotlin.jvm.functions.Function4

class ScanItemClickListener(private val dialog: BleScanDialogFragment) :
    Function4<AdapterView<*>, View, Int, Long, Unit> {
    override fun invoke(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        BleScanDialogFragment.stopScan(dialog)
        // The position indexes the adapter directly, and the cast throws unless that row holds a
        // BleDevice.
        val item: BleScanDialogFragment.BleDevice =
            BleScanDialogFragment.getScanResultsAdapter(dialog).getItem(position) as BleScanDialogFragment.BleDevice
        (VbusConnectionDialog.Companion).instance.setTargetDevice(item.address, item.name)
        dialog.dismiss()
    }
}
