/*
 * Snaps the edit dialog's timestamp back to a quarter-hour boundary and marks the event as
 * driver-edited. It then refreshes the displayed times, the event type and the reason display.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View
import com.solnonia.vtlib.model.impl.EditReason

internal class RoundTimeClickListener(private val dialog: HistoryChangeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.removeCallbacksFor(dialog.handler)
        // Round to the minute, then step back to the previous quarter hour, not before the log start
        dialog.timestamp = dialog.timestamp.plusSeconds(30)
        dialog.timestamp = dialog.timestamp.minusMillis((dialog.timestamp.millis % 60000).toInt())
        // For example, 10:07:40 rounds to 10:08, so 8 minutes are taken off to give 10:00. At
        // 10:15:10 the remainder is 0, so a full 15 is taken, giving 10:00, which means repeated
        // clicks keep stepping back.
        val mins = dialog.timestamp.minuteOfHour % 15
        val mins2 = if (mins == 0) 15 else mins
        dialog.timestamp = dialog.timestamp.minusMinutes(mins2)
        // The result is never earlier than logStartTime.
        if (dialog.timestamp < dialog.logStartTime) dialog.timestamp = dialog.logStartTime
        dialog.driverEdited = true
        dialog.updateDisplayedTimesFor()
        dialog.updateEventTypeFor(dialog.eventType)
        dialog.showEditReasonFor((dialog.reasonSpinner.selectedItem as EditReason).reason)
    }
}
