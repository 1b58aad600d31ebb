package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import app.R

/**
 * Dialog with a checkbox and up to three buttons. A click reports the button, the checkbox state
 * and the result code to the first listener found, and then dismisses the dialog.
 */
class CheckboxConfirmationDialog : AppCompatDialogFragment(), View.OnClickListener {
    /**
     * onNeutralClick has no default body, so every implementer must supply it. The positive and
     * negative callbacks may be left out.
     */
    interface ConfirmationListener {

        /**
         * Called in response to the user tapping the positive button
         *
         * @param dialog a reference to this dialog instance
         * @param checked is the checkbox checked or not
         * @param resultCode The result code sent in the constructor call
         */
        fun onPositiveClick(dialog: CheckboxConfirmationDialog, checked: Boolean, resultCode: Int?){}

        /**
         * Called in response to the user tapping the negative button
         *
         * @param dialog a reference to this dialog instance
         * @param checked is the checkbox checked or not
         * @param resultCode The result code sent in the constructor call
         */
        fun onNegativeClick(dialog: CheckboxConfirmationDialog, checked: Boolean, resultCode: Int?){}

        /**
         * Called in response to the user tapping the neutral button
         *
         * @param dialog a reference to this dialog instance
         * @param checked is the checkbox checked or not
         * @param resultCode The result code sent in the constructor call
         */
        fun onNeutralClick(dialog: CheckboxConfirmationDialog, checked: Boolean, resultCode: Int?)
    }

    /**
     * Assigned in onCreateDialog and null until the dialog is built.
     */
    private var resultCode: Int? = null
    /**
     * These views are assigned only in onCreateDialog, so touching them before then throws.
     */
    lateinit
    var neutralButton: Button
    lateinit
    var positiveButton: Button
    lateinit
    var negativeButton: Button

    lateinit
    var checkbox: CheckBox

    override fun onClick(v: View) {
        val intent = Intent()
        arguments?.getBundle("extras")?.let { intent.putExtras(it) }
        when (v) {
            // Each callback returns Unit, so the elvis reaches the activity only when the parent
            // fragment is not a ConfirmationListener. When neither is one, the click is dropped
            // but the dialog still dismisses.
            positiveButton -> (parentFragment as? ConfirmationListener)?.onPositiveClick(
                this,
                checkbox.isChecked,
                resultCode
            )
            ?: (activity as? ConfirmationListener)?.onPositiveClick(
                this,
                checkbox.isChecked,
                resultCode
            )
            negativeButton -> (parentFragment as? ConfirmationListener)?.onNegativeClick(
                this,
                checkbox.isChecked,
                resultCode
            )
            ?: (activity as? ConfirmationListener)?.onNegativeClick(
                this,
                checkbox.isChecked,
                resultCode
            )
            neutralButton -> (parentFragment as? ConfirmationListener)?.onNeutralClick(
                this,
                checkbox.isChecked,
                resultCode
            )
                ?: (activity as? ConfirmationListener)?.onNeutralClick(
                    this,
                    checkbox.isChecked,
                    resultCode
                )
        }

        // Runs for every click, even when no listener was found.
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")
        val msg = arguments?.getString("message")
        // A missing or null text falls back to the yes/no strings. An empty string is kept as is.
        val pButtonText = arguments?.getString("positiveButtonText") ?: resources.getString(R.string.yes)
        val nButtonText = arguments?.getString("negativeButtonText") ?: resources.getString(R.string.no)
        val mButtonText = arguments?.getString("neutralButtonText")
        val activity = requireActivity()
        val contentView =  activity.layoutInflater.inflate(R.layout.confirmation_dialog_checkbox, null)
        // getInt yields 0 for a missing key, so -1 applies only when the fragment has no arguments
        // at all.
        resultCode = arguments?.getInt("resultCode") ?: -1

        checkbox = contentView.findViewById(R.id.confirmationDialogCheckbox)
        checkbox.text = arguments?.getString("checkboxLabel") ?: ""
        checkbox.isChecked = arguments?.getBoolean("checkboxDefault") ?: false

        positiveButton = contentView.findViewById(R.id.okBtn)
        positiveButton.text = pButtonText
        positiveButton.setOnClickListener(this@CheckboxConfirmationDialog)

        negativeButton = contentView.findViewById(R.id.negativeBtn)
        negativeButton.text = nButtonText
        negativeButton.setOnClickListener(this@CheckboxConfirmationDialog)

        neutralButton = contentView.findViewById(R.id.neutralBtn)
        // A null or empty neutral label hides the button and leaves it without a click listener,
        // so onNeutralClick cannot fire.
        if (!TextUtils.isEmpty(mButtonText)) {
            neutralButton.text = mButtonText
            neutralButton.setOnClickListener(this@CheckboxConfirmationDialog)
        } else {
            neutralButton.visibility = View.GONE
        }

         val builder = AlertDialog.Builder(requireActivity(), R.style.AppBaseTheme_Dialog_HosRecap)
        builder.setCancelable(false)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setView(contentView)

        val dialog = builder.create()
        // Outside touches do not close the dialog.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onDestroyView() {
        // A retained fragment's dialog would otherwise send its dismiss message while the view is
        // torn down on a configuration change. That would dismiss the fragment that is meant to
        // outlive it.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates a new CheckboxConfirmationDialog
         *
         * @param title          The dialog title
         * @param message        The dialog message
         * @param checkboxLabel  The label for the checkbox option
         * @param checkboxDefault The default value for the checkbox
         * @param positiveButton The text for the positive button. If null, the default positive button
         *                       text will be used.
         * @param neutralButton The text for the neutral button option. If null or empty, the neutral
         *                       button is hidden.
         * @param negativeButton The text for the negative button. If null, the default negative button
         *                       text will be used.
         * @param extras         Optional extras kept in the dialog's arguments
         * @param resultCode     The result code that will be sent back to the listeners `onNegativeClick`,
         *                       `onPositiveClick`, or `onNeutralClick` call to correlate the response
         * @return the new dialog
         */
        fun newInstance(
            title: String,
            message: String, checkboxLabel: String,
            checkboxDefault: Boolean,
            positiveButton: String? = null,
            neutralButton: String? = null,
            negativeButton: String? = null,
            extras: Bundle? = null,
            resultCode: Int = -1
        ): CheckboxConfirmationDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("positiveButtonText", positiveButton)
            args.putString("negativeButtonText", negativeButton)
            args.putString("neutralButtonText", neutralButton)
            // An empty bundle stands in for null extras, so the "extras" key is always present.
            args.putBundle("extras", extras ?: Bundle())
            args.putInt("resultCode", resultCode)
            args.putString("checkboxLabel", checkboxLabel)
            args.putBoolean("checkboxDefault", checkboxDefault)

            val fragment = CheckboxConfirmationDialog()
            fragment.arguments = args
            // Retained, which makes onDestroyView clear the dismiss message.
            fragment.retainInstance = true
            return fragment
        }
    }
}
