/*
 * Handles the save click of a ReassignDrivingTimeDialog by reading the dialog's own views. Repeat
 * clicks are dropped and short notes are rejected. Otherwise it either asks for confirmation of a
 * co-driver transfer or saves directly.
 */
package com.solnonia.drivertraq.dialogs

import android.os.Bundle
import android.view.View
import app.StringRes
import app.meltaza.ClickDebouncer
import app.dialogs.ConfirmationDialog

class RdtConfirmClickListener(private val owner : ReassignDrivingTimeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Returns before any validation, so a click flagged as rapid has no effect at all.
        if (ClickDebouncer.INSTANCE.isRapidClick()) {
            return
        }

        val noteText = owner.noteEditText.text.toString()
        val noteTextLength = noteText.trim().length
        // Notes of one to three characters are rejected; empty or longer notes pass
        if (noteTextLength in 1..3) {
            owner.noteEditText.error = owner.getString(StringRes.scd_note_char_limit_error)
        } else {
            // The spinner position is shifted down by one, so position 0 gives -1, meaning no
            // co-driver, and position 3 gives index 2.
            val coDriverSelectedPosition = owner.coDriversSpinner.selectedItemPosition - 1
            if (coDriverSelectedPosition != -1) {
                val args = Bundle()
                args.putInt(owner.selectedCoDriverIndexKey, coDriverSelectedPosition)
                ConfirmationDialog.newInstance(owner.getString(StringRes.rdt_dialog_title),
                    owner.getString(StringRes.rdt_confirmation_message), args).apply {
                    // The target fragment and request code let the confirmation's result reach
                    // owner with the chosen index in args.
                    setTargetFragment(owner, owner.requestCodeCoDriver)
                    show(owner.requireFragmentManager(), null)
                }
            } else {
                // With no co-driver chosen, the save runs at once without confirmation.
                ReassignDrivingTimeDialog.onSaveClick(owner)
            }
        }
    }
}
