/*
 * Relays events from the asset/form selection list to the host fragment. An inspect request starts
 * an inspection, and a chosen form is stored in the host's lastSelections under the equipment id.
 * A finished touch on a form spinner either opens the form picker straight away or first shows a
 * confirmation dialog, whose listener gets this object and the spinner.
 */
package com.solnonia.drivertraq.dvir

import android.view.MotionEvent
import android.widget.Spinner
import app.R
import app.dialogs.ConfirmationDialog
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.impl.DvirForm

/**
 * Class that implements [AssetDvirSelectionAdapter.SelectionListener].
 */
class DvirFormSelectionCallbacks constructor(private val host: SelectDvirFormFragment) : AssetDvirSelectionAdapter.SelectionListener {
    /**
     * Holds the same object as host, exposed as a plain public field for Java callers.
     */
    @JvmField val fragment: SelectDvirFormFragment = host

    override fun onInspectRequested(asset: IAsset, form: DvirForm) {
        host.startInspection(asset, form)
    }

    override fun onFormSelected(dvirFormSelected: DvirForm, equipment: IAsset) {
        // Forms with id -1 are never recorded, so any earlier entry for this equipment stays as it
        // was.
        if (dvirFormSelected.id != -1L) {
            host.lastSelections.put(equipment.id, dvirFormSelected.id)
        }
    }

    override fun onSpinnerTouched(dvirFormSpinner: Spinner, motionEvent: MotionEvent) {
        // Only the lift of the finger acts, so one tap gives one picker or dialog rather than one
        // per down/move event.
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // Requires the spinner's adapter to hold DvirForm items and to have a current
            // selection; otherwise this cast throws.
            val selectedForm = dvirFormSpinner.selectedItem as DvirForm
            if (selectedForm.id == -1L) {
                host.openFormPicker(dvirFormSpinner)
            } else {
                val title = host.getString(R.string.warning_change_dvir_form_title)
                val message = host.getString(R.string.warning_change_dvir_form_message)
                val cd = ConfirmationDialog.newInstance(title, message)
                cd.setListener(DvirSpinnerDialogListener(this, dvirFormSpinner))
                // Throws if the host is not attached to a fragment manager when the touch arrives.
                cd.show(host.fragmentManager!!, "newFormSelection")
            }
        }
    }
}
