/*
 * Validates and saves a driver remark. It stores the off-road and toll-road preferences, then
 * builds a BaseEvent at an adjusted time on the edit date and executes it. Finally it reports
 * RESULT_OK to the target fragment and dismisses the dialog.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.core.main.R
import app.event.VbusDataEvent
import app.hos.event.BaseEvent
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.util.DriverDailyUtil
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

internal class SaveEditClickListener(private val dialog: DriverOptionRemarkDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val remarkLocation = dialog.remarkLocationEt.text.toString().trim()
        val remarkText = dialog.remarkTextEt.text.toString().trim()

        // In ELD mode the trimmed location must be at least 5 characters long; otherwise the field
        // shows an error and the dialog stays open.
        if (dialog.appState.getAsset()?.regulationMode == RegulationMode.ELD && remarkLocation.length < 5) {
            dialog.remarkLocationEt.error = dialog.getString(R.string.es_error_message_location_too_short)
            dialog.remarkLocationEt.requestFocus()
        } else if (!TextUtils.isEmpty(remarkText)) {
            dialog.userPrefs.setOffRoad(dialog.offRoadCb.isChecked)
            dialog.userPrefs.setTollRoad(dialog.tollRoadCb.isChecked)
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            val args = dialog.arguments
            val editDateStr: String? = args?.getString("ARG_EDIT_DATE")
            // A missing or blank ARG_EDIT_DATE means today according to hosAlg; otherwise the
            // value is parsed as an ISO local date.
            val editDate = if (editDateStr == null || editDateStr.isBlank()) {
                dialog.hosAlg.getLocalDate(DateTime.now())
            } else {
                LocalDate.parse(editDateStr)
            }

            val daily = dialog.hosAlg.getDaily(editDate)

            // Keeps the current time of day on the edit date before handing it to adjustToNextDay
            // together with that day's daily record.
            val dt = editDate.toDateTimeAtCurrentTime()
            val adjustedDateTime = DriverDailyUtil.adjustToNextDay(daily, dt)


            BaseEvent(dialog.userSession, vbusData, remarkText, remarkLocation, adjustedDateTime).execute()
            dialog.targetFragment?.onActivityResult(dialog.targetRequestCode, Activity.RESULT_OK, Intent())
            dialog.dismiss()
        }
    }
}
