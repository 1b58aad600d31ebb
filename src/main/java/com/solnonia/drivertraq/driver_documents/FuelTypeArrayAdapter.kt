/*
 * Binds FuelType values to spinner views, showing each value's label in a TextView. The closed
 * spinner and its dropdown rows both inflate the single stored layout, which
 * setDropDownViewResource replaces.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solnonia.vtlib.model.impl.FuelType

/**
 * Adapter for populating dropdown spinners with Fuel options.
 */
internal class FuelTypeArrayAdapter(
    context: Context,
    private var dropDownResource: Int,
    fuelTypes: Array<FuelType>
) : ArrayAdapter<FuelType>(context, dropDownResource, fuelTypes) {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Reuses convertView when given, otherwise inflates the layout. The layout root must be a
     * TextView or the cast throws. A null item leaves the text null.
     */
    private fun createView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        resource: Int
    ): View {

        val textView = convertView ?: mInflater.inflate(resource, parent, false)
        val item = getItem(position)
        (textView as TextView).text = item?.label
        return textView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, dropDownResource)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Uses dropDownResource as well, so the selected view has the same layout as the rows.
        return createView(position, convertView, parent, dropDownResource)
    }

    /**
     * Stores the layout without calling super, so it affects getView too. It applies only to views
     * inflated afterwards, since recycled views are reused as they are.
     */
    override fun setDropDownViewResource(resource: Int) {
        this.dropDownResource = resource
    }
}
