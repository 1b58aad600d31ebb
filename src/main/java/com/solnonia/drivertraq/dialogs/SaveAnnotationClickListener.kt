/*
 * Records a cargo-inspected event from the trimmed location, the dialog's odometer value and
 * source, the current time, and the sticky vehicle bus data. It then reports RESULT_OK to the
 * target fragment, if one exists, and dismisses.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.content.Intent
import android.view.View
import app.hos.event.CargoInspectedEvent
import app.event.VbusDataEvent
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

internal class SaveAnnotationClickListener(private val dialog: OdometerLocationDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val location = OdometerLocationDialog.getLocationEt(dialog).text.toString().trim()
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
        CargoInspectedEvent(dialog.getUserSession(), vbusData, DateTime.now(), location, OdometerLocationDialog.getOdometerValue(dialog), OdometerLocationDialog.getOdometerSource(dialog)).execute()

        val targetFragment = dialog.targetFragment
        // The result intent carries no extras; the target only learns that the save happened.
        targetFragment?.onActivityResult(dialog.targetRequestCode, Activity.RESULT_OK, Intent())
        dialog.dismiss()
    }
}
