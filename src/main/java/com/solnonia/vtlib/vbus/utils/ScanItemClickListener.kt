package com.solnonia.vtlib.vbus.utils

import android.view.View
import android.widget.AdapterView
import app.vbus.dialog.VbusConnectionDialog
import kotlin.jvm.functions.Function4

class ScanItemClickListener(private val dialog: VbusBleDeviceScanDialog) :
    Function4<AdapterView<*>, View, Int, Long, Unit> {
    override fun invoke(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        dialog.stopScan()
        // The cast expects the scan adapter to hold ScanInfo items. The clicked row's name and
        // address become the connection target.
        val item: VbusBleDeviceScanDialog.ScanInfo =
            dialog.scanResultsAdapter.getItem(position) as VbusBleDeviceScanDialog.ScanInfo
        VbusConnectionDialog.instance.setTargetDevice(item.name, item.address)
        dialog.dismiss()
    }
}
