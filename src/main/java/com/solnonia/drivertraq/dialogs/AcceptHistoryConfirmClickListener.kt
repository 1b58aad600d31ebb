/*
 * Handles the confirm button of AcceptHistoryDialog: it checks the requested history record, then
 * either saves it or passes it back as rejected. It reads all of its state through
 * AcceptHistoryDialog's static accessors. There are two checks, and both must pass before anything
 * is saved: an accept check against existing driving, and a check that the note is filled in. When
 * either check fails, an error dialog is shown and the dialog stays open.
 */
package com.solnonia.drivertraq.dialogs

import android.text.TextUtils
import android.view.View
import app.R
import app.dialogs.ErrorDialogFragment
import app.driverhistory.DriverHistoryManager
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.util.HistoryUtils

internal class AcceptHistoryConfirmClickListener(private val dialog: AcceptHistoryDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The driving check runs only when all of these hold: the change is an accept, debug mode
        // is off, the selected asset is in ELD mode, the record is not a Remark, and the record
        // belongs to a different user than the dialog's user.
        if (AcceptHistoryDialog.getChangeType(dialog) == AcceptHistoryDialog.ChangeType.ACCEPT && !AcceptHistoryDialog.isDebugMode(dialog) && RegulationMode.ELD == dialog.getAppState().selectedAsset?.getRegulationMode() && AcceptHistoryDialog.getRequestedHistory(dialog).getEventType() !== EventType.Remark && AcceptHistoryDialog.getUserId(dialog) != AcceptHistoryDialog.getRequestedHistory(dialog).getUserId()) {
            // The original time is that of the record's active version; without one it is the
            // requested time.
            val requestedOrigEvt = HistoryUtils.findActiveVersion(dialog.getHosAlg(), AcceptHistoryDialog.getRequestedHistory(dialog))?.getEventTime() ?: AcceptHistoryDialog.getRequestedHistory(dialog).getEventTime()
            val requestedModEvt = AcceptHistoryDialog.getRequestedHistory(dialog).getEventTime()
            // If HistoryUtils reports driving between the requested time and the original time, an
            // error is shown and the method returns before the note or any save is touched.
            if (HistoryUtils.isDrivingSpanning(dialog.getHosAlg().getHistory(), requestedModEvt, requestedOrigEvt)) {
                ErrorDialogFragment.newInstance(dialog.getAppContext().getString(R.string.error_shortening_of_prior_driving_message)).show(dialog.requireFragmentManager(), "ErrorDialog")
                return
            }
        }
        val note = AcceptHistoryDialog.getNoteEditText(dialog).text.toString()
        // A note is required only when the field is not GONE. Text that is only whitespace
        // counts as empty, and then the validation label is made VISIBLE.
        if (AcceptHistoryDialog.getNoteEditText(dialog).visibility != View.GONE && TextUtils.isEmpty(note.trim())) {
            ErrorDialogFragment.newInstance(dialog.resources.getString(R.string.es_error_message_annotation_empty)).show(dialog.requireFragmentManager(), "ActionAnnotationEmpty")
            AcceptHistoryDialog.getInputValidationTv(dialog).visibility = View.VISIBLE
            AcceptHistoryDialog.getNoteEditText(dialog).requestFocus()
            return
        }
        // The note is set before the branch, so both accepted and rejected records carry it.
        AcceptHistoryDialog.getRequestedHistory(dialog).setNote(note)
        val dhm = DriverHistoryManager(dialog.getUserSession())
        // For any other change type, the note is set but nothing is saved and the dialog stays
        // open.
        when (AcceptHistoryDialog.getChangeType(dialog)) {
            AcceptHistoryDialog.ChangeType.ACCEPT -> {
                dhm.saveHistory(AcceptHistoryDialog.getRequestedHistory(dialog))
                dialog.getDialog()!!.cancel()
            }
            AcceptHistoryDialog.ChangeType.REJECT -> {
                dhm.handleRequestedHistory(AcceptHistoryDialog.getRequestedHistory(dialog))
                dialog.getDialog()!!.cancel()
            }
            else -> {
            }
        }
    }
}
