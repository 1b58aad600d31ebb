package com.solnonia.drivertraq.dialogs

/**
 * The edit-reason dialog as the history change and view-log screens open it.
 */
class NoteReasonDialog : EditReasonDialog() {

    interface NoteReasonListener : EditReasonDialogListener

    companion object {
        @JvmStatic
        fun newInstance(): NoteReasonDialog = NoteReasonDialog()
    }
}
