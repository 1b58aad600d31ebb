/*
 * Validates a history change when submit is pressed, checking in a fixed order. It refuses a
 * Driving type unless editLocked, then a missing or too-short edit reason, then a new Driving
 * event with no asset. Before a not-edited Driving event drops the non-CMV exception, it asks for
 * confirmation. Only when none of these apply does it call saveEvent.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View
import app.core.main.R
import app.dialogs.AlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.model.impl.EditReason

internal class SubmitEventClickListener(val dialog: HistoryChangeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Stored on the dialog before any check, so the chosen type stays set even when the submit
        // is rejected.
        dialog.eventType = dialog.historySpinner.selectedItem as EventType
        val reason = (dialog.reasonSpinner.selectedItem as EditReason).reason
        if (dialog.eventType === EventType.Driving && !dialog.editLocked) {
            AlertDialogFragment.newInstance(
                dialog.getString(R.string.error_invalid_event_title),
                dialog.getString(R.string.duty_history_driving_invalid),
                dialog.getString(R.string.ok),
                null
            ).show(dialog.requireFragmentManager(), null)
        } else {
            // The reason check applies only in ELD mode and only once driverEdited is set, as the
            // round-time button does. The spinner's prompt text counts as no reason, as does
            // anything under 4 characters.
            if (dialog.driverEdited && dialog.appState.getAsset()?.regulationMode === RegulationMode.ELD && (reason == dialog.appContext.getString(
                    R.string.select_reason_for_edit
                ) || reason.isBlank() || reason.length < 4)) {
                // For example, a blank reason gets scd_reason_error, while "abc" gets
                // scd_reason_not_selected.
                val errorMessageId = if (reason.isBlank()) R.string.scd_reason_error else R.string.scd_reason_not_selected
                val errMsg = dialog.appContext.getString(errorMessageId)
                ErrorDialogFragment.newInstance(errMsg).show(dialog.requireFragmentManager(), null)
            } else if (dialog.changeType === HistoryChangeDialog.ChangeType.CREATE_NEW_EVENT && dialog.eventType === EventType.Driving && dialog.appState.getAsset() == null) {
                val errMsg = dialog.appContext.getString(R.string.error_select_vehicle_first)
                ErrorDialogFragment.newInstance(errMsg).show(dialog.requireFragmentManager(), null)
            } else if (!dialog.driverEdited && dialog.eventType === EventType.Driving && dialog.nonCmvException) {
                val title = dialog.appContext.getString(R.string.warning)
                val dialogFragment = ConfirmationDialog.newInstance(
                    title,
                    dialog.appContext.getString(R.string.confirm_remove_not_cmv_exception)
                )
                // The confirmation's answer is handled by ConfirmDialogListener, which is given
                // this listener.
                dialogFragment.setListener(ConfirmDialogListener(this))
                dialogFragment.show(dialog.requireFragmentManager(), null)
            } else {
                dialog.saveEvent()
            }
        }
    }
}
