/*
 * Stores the state picked in a spinner on DocumentEditFragment, then refreshes its unit hints.
 */
package com.solnonia.drivertraq.driver_documents.addoredit

import android.view.View
import android.widget.AdapterView
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

class StateSelectionListener(
    private val owner: DocumentEditFragment
) : OnItemSelectedCompat {

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Disposed before the new state is stored, so work held from the earlier selection stops
        // first.
        owner.disposable?.dispose()

        val state = parent.selectedItem as State
        owner.selectedState = state

        // Takes no argument and runs after selectedState is set.
        owner.refreshUnitHintsFor()
    }

    override fun onNothingSelected(
        parent: AdapterView<*>
    ) {
        super.onNothingSelected(parent)
    }
}
