/*
 * Collects a free-text comment in an alert dialog and shows how many characters are left under a
 * limit read from resources. When the user confirms, it passes the text to the target fragment's
 * onActivityResult as a string extra and then dismisses. onCreateDialog inflates the views and
 * registers the fragment as the text watcher. onStart gives the positive button its click handler,
 * and onTextChanged updates the counter after each edit.
 */
package com.solnonia.fmcsa.transfer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.util.extensions.TextWatcherCompat

class CommentOutputFileDialog : BaseDialogFragment(), TextWatcherCompat {

    /**
     * Set in onCreateDialog before the watcher is attached, so onTextChanged always subtracts from
     * the real limit.
     */
    private var maxLength: Int = 0

    private lateinit var charsLeftLabel: TextView
    private lateinit var charsLeftTv: TextView
    private lateinit var fileCommentET: EditText
    /**
     * Counter color saved at inflation time and reused whenever the remaining count is not exactly
     * zero.
     */
    private var defaultTextColor: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val act = requireActivity()
        val dialogView = act.layoutInflater.inflate(R.layout.dialog_comment_output_file, null)

        maxLength = resources.getInteger(R.integer.comment_annotation_max_length)

        charsLeftLabel = dialogView.findViewById(R.id.charsLeftLabel)
        charsLeftTv = dialogView.findViewById(R.id.charsLeftTv)

        fileCommentET = dialogView.findViewById(R.id.fileCommentET)
        fileCommentET.addTextChangedListener(this)

        defaultTextColor = charsLeftTv.currentTextColor

        val b = AlertDialog.Builder(requireContext())
        b.setTitle(R.string.transfer_eld_output_file_comment_title)
        b.setView(dialogView)
        // The listener is left null here; onStart sets a click listener on the created button
        // itself, and that listener calls returnCommentAndDismiss.
        b.setPositiveButton(R.string.ok, null)
        b.setNegativeButton(android.R.string.cancel, null)

        return b.create()
    }

    override fun onStart() {
        super.onStart()

        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { returnCommentAndDismiss() }
    }

    private fun returnCommentAndDismiss() {
        val fileComment = fileCommentET.text.toString()
        // With no target fragment the comment is not delivered anywhere and the dialog only
        // dismisses.
        if (targetFragment != null) {
            val extras = Bundle()
            extras.putString("EXTRA_OUTPUT_FILE_COMMENT", fileComment)

            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtras(extras))
        }

        dismiss()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Example: with a limit of 100 and 97 characters typed, 3 is shown in the default color;
        // at exactly 100 characters, 0 is shown and both views turn red.
        val charsLeft = maxLength - s.length

        val textColor = if (charsLeft == 0) Color.RED else defaultTextColor

        charsLeftLabel.setTextColor(textColor)
        charsLeftTv.setTextColor(textColor)
        charsLeftTv.text = charsLeft.toString()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
    }

    companion object {

        /**
         * Returns a bare instance; a caller that wants the comment must set a target fragment and
         * request code on it.
         */
        fun newInstance(): CommentOutputFileDialog {
            return CommentOutputFileDialog()
        }

        /** The confirm action of ConfirmClickListener. */
        @JvmStatic fun confirm(dialog: CommentOutputFileDialog) = dialog.returnCommentAndDismiss()
    }
}
