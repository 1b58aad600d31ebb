/*
 * When an item is picked from a list, hides the soft keyboard using the window token of
 * SwitchEquipmentDialog's trailer name view.
 */
package com.solnonia.drivertraq.dialogs

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView

internal class HideKeyboardOnItemClickListener(private val dialog: SwitchEquipmentDialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val imm = dialog.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only while the input method is accepting text.
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(SwitchEquipmentDialog.getTrailerNameView(dialog).applicationWindowToken, 0)
        }
    }
}
