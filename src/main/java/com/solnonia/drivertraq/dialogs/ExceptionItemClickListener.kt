/*
 * Toggles a row's checkbox and keeps the dialog's selectedExceptions in step with it. Selecting
 * certain exceptions also triggers a follow-up warning check on the dialog.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import app.core.main.R
import com.solnonia.hos.model.impl.HosException

internal class ExceptionItemClickListener(private val dialog: ExceptionDialog) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {

        val checkBox = view.findViewById<CheckBox>(R.id.cbException)
        // The item is fetched from the adapter by position, so the same HosException is removed
        // when unchecked and added when checked.
        val hosException = (parent.adapter as ExceptionDialog.ExceptionAdapter).getItem(position)

        if (checkBox.isChecked) {
            checkBox.isChecked = false
            dialog.selectedExceptions.remove(hosException)
        } else {
            checkBox.isChecked = true
            dialog.selectedExceptions.add(hosException)

            // Warnings run only when an exception is being selected, never when it is cleared.
            when (hosException) {
                HosException.Agricultural -> {
                    dialog.showAgriculturalWarning()
                }
                HosException.OilFieldOperations -> {
                    dialog.check70HourWarning()
                }
                HosException.DrivingWindow16Hour -> {
                    dialog.checkDrivingWindowException()
                }
                else -> {
                    //NOP
                }
            }
        }
    }
}
