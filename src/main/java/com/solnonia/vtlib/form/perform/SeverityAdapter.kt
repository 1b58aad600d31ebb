package com.solnonia.vtlib.form.perform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.R
import com.solnonia.vtlib.model.impl.DvirPointSeverity

/**
 * Spinner items for the severity of a defective point: index 0 is a minor defect, index 1 a major
 * one. The first selection the spinner makes on its own does not count as a user choice, so
 * isSelectionEnabled starts false.
 */
class SeverityAdapter(context: Context?) :
    ArrayAdapter<DvirPointSeverity>(context!!, android.R.layout.simple_spinner_item, arrayOf(DvirPointSeverity.MINOR, DvirPointSeverity.MAJOR)) {

    var isSelectionEnabled = false

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun getIconResource(position: Int): Int =
        if (position == 0) android.R.drawable.presence_away else android.R.drawable.presence_busy

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(super.getDropDownView(position, convertView, parent), position)

    private fun bind(view: View, position: Int): View {
        val text = view as TextView
        text.setText(if (position == 0) R.string.dvir_severity_minor else R.string.dvir_severity_major)
        text.setCompoundDrawablesWithIntrinsicBounds(getIconResource(position), 0, 0, 0)
        return view
    }
}
