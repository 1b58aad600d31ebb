/*
 * Handles a severity spinner choice for one DVIR point. Every selection updates the row's severity
 * icon. The chosen severity is saved through the owning fragment only when the point is marked
 * DEFECTIVE and the adapter currently allows selection.
 */
package com.solnonia.vtlib.form.perform

import android.view.View
import android.widget.AdapterView
import com.solnonia.vtlib.form.view.TriStateValue
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

class DefectSeverityListener internal constructor(
    private val owner: DvirBaseFragment,
    private val holder: DvirBaseFragment.DvirPointHolder,
    private val point: DvirPoint
) : OnItemSelectedCompat {

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {

        val adapter = adapterView.adapter as SeverityAdapter

        val iconResource = adapter.getIconResource(i)

        holder.severityIcon.setImageResource(iconResource)

        // Make sure it's actually selected
        if (adapter.isSelectionEnabled &&
            point.value != null &&
            point.value == TriStateValue.DEFECTIVE) {

            point.severity = adapter.getItem(i)
            owner.savePoint(point)
        }

        // Re-enabled after every callback, so clearing the flag before a programmatic selection
        // suppresses only the save from that one event.
        adapter.isSelectionEnabled = true
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        super.onNothingSelected(parent)
    }
}
