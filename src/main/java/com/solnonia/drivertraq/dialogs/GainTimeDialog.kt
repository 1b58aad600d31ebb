/*
 * Builds a dialog explaining when more hours can be gained, using GainTimeCalculator against the
 * current time. While on duty or driving, or once the reset is complete, it hides the details and
 * shows a message instead. Otherwise it fills in which reset applies, when it happens and how much
 * time is involved, formatted as a duration. The OK button is found in onCreateDialog and given
 * its dismiss handler in onStart, so onCreateDialog must run first.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.history.summary.GainTimeCalculator
import app.core.main.R
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.util.TimeFormatter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

open class GainTimeDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): GainTimeDialog {
            val args = Bundle()
            val fragment = GainTimeDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var okBtn: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_gain_time_at, null)
        // Captured once, so the calculation and the today/yesterday/tomorrow labels compare
        // against the same instant.
        val now = DateTime.now()

        val gainTime = GainTimeCalculator.calculate(hosAlg, now)
        val currentEventType = hosAlg.firstHistory.eventType

        val gainTimeDetailsView = dialogView.findViewById<LinearLayout>(R.id.gainTimeDetailsLL)
        val naMessageView = dialogView.findViewById<TextView>(R.id.gainTimeNaMessage)
        okBtn = dialogView.findViewById(R.id.gainOkBtn)

        // The event type of firstHistory alone decides this branch; the calculator result is not
        // consulted here.
        if (currentEventType == EventType.OnDuty || currentEventType == EventType.Driving) {
            gainTimeDetailsView.visibility = View.GONE
            naMessageView.text = resources.getText(R.string.gain_time_message_on_duty_or_driving)
            naMessageView.visibility = View.VISIBLE
        } else {
            if (gainTime.which == GainTimeCalculator.ResetState.RESET_COMPLETE) {
                gainTimeDetailsView.visibility = View.GONE
                naMessageView.text = resources.getText(R.string.gain_time_message_na)
                naMessageView.visibility = View.VISIBLE
            } else {
                val whichTv = dialogView.findViewById<TextView>(R.id.gainTimeWhichTv)
                val whenTv = dialogView.findViewById<TextView>(R.id.gainTimeWhenTv)
                val howMuchTv = dialogView.findViewById<TextView>(R.id.gainTimeHowMuchTv)

                whichTv.text = gainTime.which.getLabel(appContext)

                // The relative labels below follow the device's 12/24-hour setting.
                val twentyFourHourFormat = DateFormat.is24HourFormat(appContext)
                var whenStr: String
                val today = now.toLocalDate()
                val gainTimeDate = gainTime.`when`.toLocalDate()

                // Compares calendar dates. A gain time on today's date reads as today at that
                // time, one day earlier as yesterday, and one day later as tomorrow.
                if (gainTimeDate.isEqual(today)) {
                    val time = TimeFormatter.instance.formatTime(gainTime.`when`, twentyFourHourFormat)
                    val formatString = getString(R.string.gain_time_today_at_format)
                    whenStr = String.format(formatString, time)
                } else if (gainTimeDate.isEqual(today.minusDays(1))) {
                    val time = TimeFormatter.instance.formatTime(gainTime.`when`, twentyFourHourFormat)
                    val formatString = getString(R.string.gain_time_yesterday_at_format)
                    whenStr = String.format(formatString, time)
                } else if (gainTimeDate.isEqual(today.plusDays(1))) {
                    val time = TimeFormatter.instance.formatTime(gainTime.`when`, twentyFourHourFormat)
                    val formatString = getString(R.string.gain_time_tomorrow_at_format)
                    whenStr = String.format(formatString, time)
                } else {
                    // Anything two or more days away falls back to a fixed pattern: day-month-year
                    // with a 12-hour clock and an AM/PM marker.
                    whenStr = DateTimeFormat.forPattern("dd-MMM-yy hh:mm a").print(gainTime.`when`)
                }

                whenTv.text = whenStr
                howMuchTv.text = TimeFormatter.instance.formatDurationHms(gainTime.howMuch)
            }
        }

        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setView(dialogView)
        return dialogBuilder.create()
    }

    /**
     * The dialog instance exists by onStart, so the button can be bound to dismiss it here. okBtn
     * is lateinit and is set in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        okBtn.setOnClickListener(AlertDismissListener(dialog))
    }
}
