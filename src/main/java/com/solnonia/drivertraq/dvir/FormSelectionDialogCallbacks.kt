/*
 * Moves a spinner's selection to whichever form the form selection dialog reports; a dismissal
 * changes nothing. The spinner given to the constructor is the only one this object updates.
 */
package com.solnonia.drivertraq.dvir

import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import com.solnonia.drivertraq.dialogs.FormSelectionDialog
import com.solnonia.vtlib.model.impl.DvirForm

/**
 * Class that implements [com.solnonia.drivertraq.dialogs.FormSelectionDialog.FormSelectionListener].
 */
class FormSelectionDialogCallbacks constructor(private val spinner: Spinner) : FormSelectionDialog.FormSelectionListener {

    override fun onFormSelected(selectedForm: DvirForm, position: Int, clickedView: View) {
        // Assumes the spinner was given a FormAdapter.
        val spinnerAdapter = spinner.adapter as FormAdapter
        // indexOf compares with equals; a form missing from the adapter gives -1.
        val spinnerSelection = spinnerAdapter.forms.indexOf(selectedForm)
        spinner.setSelection(spinnerSelection)
    }

    override fun onFormDismissed(dialog: DialogInterface, clickedView: View) {

    }
}
