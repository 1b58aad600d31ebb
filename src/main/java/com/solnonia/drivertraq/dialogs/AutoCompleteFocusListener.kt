/*
 * Opens the autocomplete drop-down as soon as the field gains focus, but only while the dialog is
 * showing.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View
import android.widget.AutoCompleteTextView

internal class AutoCompleteFocusListener(private val dialog: SwitchEquipmentDialog) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // getDialog() is asserted non-null, and the view is cast to AutoCompleteTextView, so this
        // listener must only be attached to such fields.
        if (hasFocus && dialog.getDialog()!!.isShowing) {
            (view as AutoCompleteTextView).showDropDown()
        }
    }
}
