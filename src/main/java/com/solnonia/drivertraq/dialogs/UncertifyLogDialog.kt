/*
 * Asks the user to confirm uncertifying the daily log for one date. newInstance stores the date
 * plus an optional extras bundle; onCreateDialog reads them, falls back to default strings when
 * "message" or "message_success" is missing, and hands the success text to the positive-button
 * listener. The companion accessors expose lateinit fields that are set only in onCreate and
 * onCreateDialog.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import common.mobile.lib.R
import com.solnonia.vtlib.util.DriverDailyUtil
import org.joda.time.LocalDate

/**
 * Dialog for mark an already certified log as uncertified
 *
 */
class UncertifyLogDialog : BaseDialogFragment() {

    private lateinit var driverDailyUtil: DriverDailyUtil
    private lateinit var date: LocalDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        driverDailyUtil = appComponent.driverDailyUtil
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws when the dialog was created without arguments, which makes newInstance the
        // required way to build it.
        date = arguments!!.getSerializable(ARG_DATE) as LocalDate

        // extras is null when newInstance got no args, and the empty Bundle then yields both
        // default messages.
        val extras = arguments?.getBundle("extras") ?: Bundle()
        val message = extras.getString("message") ?: getString(R.string.uncertify_log_message_default)
        val messageSuccess = extras.getString("message_success") ?: getString(R.string.uncertify_log_success_message)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(appContext.getString(R.string.uncertify_daily_log))
        builder.setMessage(message)
        builder.setPositiveButton(
                appContext.getString(R.string.uncertify_now),
                UncertifyConfirmClickListener(this, messageSuccess)
        )

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Static accessors for UncertifyConfirmClickListener.
        @JvmStatic fun getDriverDailyUtil(d: UncertifyLogDialog) = d.driverDailyUtil
        /**
         * date is assigned in onCreateDialog, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic fun getDate(d: UncertifyLogDialog) = d.date

        private const val ARG_DATE = "date"

        fun newInstance(date: LocalDate, args: Bundle? = null): UncertifyLogDialog {
            val arguments = Bundle()
            arguments.putSerializable(ARG_DATE, date)
            // args may be null here, in which case onCreateDialog finds no "extras" bundle.
            arguments.putBundle("extras", args)

            val dialog = UncertifyLogDialog()
            dialog.arguments = arguments
            return dialog
        }
    }
}
