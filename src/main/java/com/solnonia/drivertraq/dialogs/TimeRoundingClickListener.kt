/*
 * Handles a click that moves the dialog's timestamp forward to the next quarter hour. The result
 * is then clamped to the log end time or to the current time, the minute-update callback is
 * adjusted, and the shown times, event type and edit reason are refreshed.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View
import com.solnonia.vtlib.model.impl.EditReason
import org.joda.time.DateTime
import org.joda.time.LocalDate

internal class TimeRoundingClickListener(
    private val dialog: HistoryChangeDialog
) : View.OnClickListener {

    /**
     * Rounds the timestamp up to the next quarter hour, limited by the log end time
     * and by the current time
     */
    override fun onClick(view: View?) {
        dialog.timestamp = dialog.timestamp.plusSeconds(30)
        // Adding 30 seconds and then dropping the sub-minute remainder rounds to the nearest
        // minute, e.g. 10:07:45 becomes 10:08:15, then 10:08:00.
        dialog.timestamp = dialog.timestamp.minusMillis((dialog.timestamp.millis % 60000).toInt())
        val minutes = 15
        // Minute 8 gives m=7, so the result is 10:15. An exact quarter such as 10:15 gives m=15
        // and moves on to 10:30.
        var m = minutes - dialog.timestamp.minuteOfHour % minutes
        if (m == 0) {
            m = minutes
        }
        dialog.timestamp = dialog.timestamp.plusMinutes(m)
        dialog.driverEdited = true

        // A time past the log end is capped there. A time at or after the current minute of today
        // snaps to now, drops the driver-edited flag and restarts the per-minute updates. Any
        // other time stops those updates.
        if (dialog.timestamp > dialog.logEndTime) {
            dialog.timestamp = dialog.logEndTime
        } else if (dialog.timestamp.minuteOfDay >= DateTime.now().minuteOfDay &&
            dialog.timestamp.toLocalDate().isEqual(LocalDate.now())
        ) {
            dialog.timestamp = DateTime.now()
            dialog.driverEdited = false
            dialog.removeCallbacksFor(dialog.handler)
            dialog.scheduleMinuteUpdateFor()
        } else {
            dialog.removeCallbacksFor(dialog.handler)
        }
        dialog.updateDisplayedTimesFor()
        dialog.updateEventTypeFor(dialog.eventType)
        val item = dialog.reasonSpinner.selectedItem as EditReason

        dialog.showEditReasonFor(item.reason)
    }

}
