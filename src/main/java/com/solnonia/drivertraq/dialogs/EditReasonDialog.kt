/*
 * Inflates the reason layout, keeps its edit text in a lateinit field and wires the two buttons to
 * listener classes. Those listeners receive this dialog and read its text and listener through the
 * companion's static getters. Because the dialog is not cancelable, back and outside touches do
 * nothing and it closes only through the button listeners.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import app.R

/**
 * Asks for a free-text edit reason of at least 4 characters. OK hands it to the listener, else the
 * target fragment (EXTRA_EDIT_REASON), else an activity implementing EditReasonDialogListener.
 */
open class EditReasonDialog : AppCompatDialogFragment() {

    interface EditReasonDialogListener {
        fun onReasonConfirmed(reason: String)
        fun onReasonCancelled()
    }

    @JvmField
    var listener: EditReasonDialogListener? = null
    /**
     * Set in onCreateDialog; getReasonEditText throws if called before the dialog is created.
     */
    private lateinit var reasonEditText: EditText

    fun setListener(listener: EditReasonDialogListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_edit_reason, null)
        // The !! operators turn a view missing from the layout into an immediate crash instead of
        // a later null.
        reasonEditText = view.findViewById(R.id.editReasonEt)!!
        view.findViewById<android.view.View>(R.id.editReasonOkBtn)!!.setOnClickListener(EditReasonClickListener(this))
        view.findViewById<android.view.View>(R.id.editReasonCancelBtn)!!.setOnClickListener(EditReasonOkClickListener(this))
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setView(view).create()
    }

    companion object {
        @JvmStatic
        fun getReasonEditText(dialog: EditReasonDialog): EditText = dialog.reasonEditText

        @JvmStatic
        fun getListener(dialog: EditReasonDialog): EditReasonDialogListener? = dialog.listener

        @JvmStatic
        fun newInstance(): EditReasonDialog = EditReasonDialog()
    }
}
