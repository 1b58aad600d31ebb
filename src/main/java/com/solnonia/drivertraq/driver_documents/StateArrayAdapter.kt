/*
 * Binds State values to spinner views as TextViews showing the state name followed by its name in
 * parentheses. The closed spinner and its dropdown rows both inflate the single stored layout,
 * which setDropDownViewResource replaces.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solnonia.hos.model.impl.State

/**
 * Adapter for populating dropdown spinners with State options.
 */
internal class StateArrayAdapter(
    context: Context,
    private var dropDownResource: Int,
    states: Array<State>,
) : ArrayAdapter<State>(context, dropDownResource, states) {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    private fun createView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        resource: Int
    ): View {
        // Reuses convertView or inflates the layout, whose root must be a TextView. A state with
        // stateName "Ohio" and name "OH" shows "Ohio (OH)". A null item throws at item!!.
        val textView = convertView ?: mInflater.inflate(resource, parent, false)
        val item = getItem(position)
        (textView as TextView).text = "${item?.stateName} (${item!!.name})"
        return textView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, dropDownResource)
    }

    /**
     * Uses the dropdown layout too, so the closed spinner matches its rows.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, dropDownResource)
    }

    /**
     * Replaces the layout for both getView and dropdown rows without calling super. Already
     * recycled views keep their old layout.
     */
    override fun setDropDownViewResource(resource: Int) {
        this.dropDownResource = resource
    }
}
