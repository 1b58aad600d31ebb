/*
 * Reacts to a row spinner's choice. When a listener is set and the chosen item is a DvirForm, it
 * reports that form with the row's asset. It then sets the row's Inspect button from the form id.
 */
package com.solnonia.drivertraq.dvir

import android.view.View
import android.widget.AdapterView
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

class FormSpinnerItemSelectedListener internal constructor(private val adapter: AssetDvirSelectionAdapter,
                                                           private val holder: AssetDvirSelectionAdapter.AssetRowHolder,
                                                           private val equipment: IAsset) : OnItemSelectedCompat {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Without a listener, the selection is ignored and the button keeps the state getView gave
        // it.
        if (adapter.listener != null &&
            holder.dvirFormSpinnerView.getItemAtPosition(position) is DvirForm) {

            val form = holder.dvirFormSpinnerView.getItemAtPosition(position) as DvirForm

            adapter.listener?.onFormSelected(form, equipment)
            // This replaces the position-based state set in getView, so after a selection only an
            // id of -1 keeps Inspect disabled.
            holder.inspectButton.isEnabled = form.id != -1L
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        super.onNothingSelected(parent)
    }
}
