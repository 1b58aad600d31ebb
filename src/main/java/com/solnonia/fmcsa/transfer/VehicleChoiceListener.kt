/*
 * Keeps VehicleSelectionDialog's selectedFlags and its proceed button in step with taps on the
 * multi-choice list. Whenever the list has more than one entry, the first item acts as a
 * select-all toggle.
 */
package com.solnonia.fmcsa.transfer

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

internal class VehicleChoiceListener(
    private val dialogFragment: VehicleSelectionDialog,
    private val items: Array<String>
) : DialogInterface.OnMultiChoiceClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int, isChecked: Boolean) {
        // The first item toggles every item in the list
        if (items.size > 1 && i == 0) {
            val listView = (dialogInterface as AlertDialog).listView
            val count = listView.count

            for (index in 0 until count) {
                listView.setItemChecked(index, isChecked)
                dialogFragment.selectedFlags[index] = isChecked
            }
        } else dialogFragment.selectedFlags[i] = isChecked

        // Proceed stays enabled only while at least one flag is set, and the select-all entry
        // counts as one.
        dialogFragment.posBtn.isEnabled = dialogFragment.selectedFlags.contains(true)
    }
}
