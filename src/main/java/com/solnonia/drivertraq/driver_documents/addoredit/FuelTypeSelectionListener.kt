/*
 * Copies the fuel type picked in a spinner into DocumentEditFragment's selectedFuelType.
 */
package com.solnonia.drivertraq.driver_documents.addoredit

import android.view.View
import android.widget.AdapterView
import com.solnonia.vtlib.model.impl.FuelType
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

class FuelTypeSelectionListener(
        private val owner: DocumentEditFragment
    ) : OnItemSelectedCompat {

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Reads the spinner's current selection rather than the position; a non-FuelType item
            // makes the cast throw.
            owner.selectedFuelType = parent.selectedItem as FuelType

        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            super.onNothingSelected(parent)
        }


}
