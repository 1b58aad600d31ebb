/*
 * Builds an alert dialog of cycle totals for one day: hours available tomorrow, time remaining
 * within the cycle, and on-duty plus drive time on that day. newInstance stores the LocalDate as a
 * serializable argument, and onCreateDialog reads it back, so the fragment must be created through
 * newInstance. All three totals are computed at one instant, chosen from the daily's lock and
 * certification state. The OK button forwards its button code to the target fragment.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.solnonia.drivertraq.R
import com.solnonia.vtlib.util.HosTimeUtil
import com.solnonia.vtlib.util.TimeFormatter

import org.joda.time.DateTime
import org.joda.time.LocalDate

class RecapTotalsDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    companion object {

        private const val ARG_RECAP_DAY = "ARG_RECAP_DAY"

        /**
         * Generates a new instance of the recap dialog.
         * @param recapDay The day for which to show recap.
         * @return A newly initialized recap dialog.
         */
        fun newInstance(recapDay: LocalDate): RecapTotalsDialog {
            val args = Bundle()
            val frag = RecapTotalsDialog()
            args.putSerializable(ARG_RECAP_DAY, recapDay)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val layoutInflater = activity.layoutInflater

        val view = layoutInflater.inflate(
            R.layout.dialog_drivertraq_recap,
            null
        )

        // Without an arguments bundle, as when the fragment is built with the constructor instead
        // of newInstance, dialog creation throws here.
        val arguments = arguments ?: throw IllegalArgumentException("Arguments required")
        val lblHeader = resources.getString(R.string.recapHeader)
        val lblHoursWithin = resources.getString(R.string.recapTotalHoursWithin)
        val recapDay: LocalDate = arguments.getSerializable(ARG_RECAP_DAY) as LocalDate
        val daily = hosAlg.getDaily(recapDay)
        val rules = daily.getDriveLimits(hosAlg.country)
        // Cycle length and cycle duty limit both come from the rules for the algorithm's country
        // on that daily; they feed only the two header labels.
        val cycleDays: Int = rules.cycleDays.days
        val totalHours: Long = rules.cycleDutyLimit.standardHours

        //Instant for which the totals are computed
        val atInstant = if (!daily.isLocked && daily.isCertified)
            // An unlocked, certified daily uses the current time; any other daily is measured one
            // millisecond before its signed time.
            DateTime()
        else
            daily.signedTime.minus(1)

        //Setup the dialog fragment layout
        val etHoursAvailableTomorrow: EditText = view.findViewById(R.id.etHoursAvailableTomorrow)
        val etTotalHoursWithin: EditText = view.findViewById(R.id.etTotalHoursWithin)
        val etOnDutyHoursToday: EditText = view.findViewById(R.id.etOnDutyHoursToday)
        val lblRecapHeader: TextView = view.findViewById(R.id.tvRecapHeader)
        val lblTotalHoursWithin: TextView = view.findViewById(R.id.tvTotalHoursWithin)

        //Setup the ets
        etHoursAvailableTomorrow.setText(TimeFormatter.instance.formatDurationHms(HosTimeUtil.INSTANCE.getAvailableDuration(hosAlg, atInstant)))
        etTotalHoursWithin.setText(TimeFormatter.instance.formatDurationHms(HosTimeUtil.INSTANCE.getRemainingTime(hosAlg, atInstant)))
        etOnDutyHoursToday.setText(TimeFormatter.instance.formatDurationHms(HosTimeUtil.INSTANCE.getTotalOnDutyAndDriveTime(hosAlg, daily.getSignedDate(), atInstant)))

        //Alter text
        lblRecapHeader.text = String.format(lblHeader, totalHours, cycleDays)
        // The within label shows one day fewer than the cycle, e.g. a 7-day cycle is labelled with
        // 6.
        lblTotalHoursWithin.text = String.format(lblHoursWithin, cycleDays - 1)

        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.daily_recap_title))
        builder.setView(view)
        builder.setPositiveButton(R.string.ok, this)

        return builder.create()
    }

    public override fun onClick(dialog: DialogInterface, which: Int) {
        // The button code is passed as the result code with no data; nothing happens when no
        // target fragment is set.
        targetFragment?.onActivityResult(targetRequestCode, which, null)
    }
}
