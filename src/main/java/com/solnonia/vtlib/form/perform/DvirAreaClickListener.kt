/*
 * Opens the area of a missed DVIR point when its row is tapped. In multi-pane mode it selects the
 * area in PerformDvirActivity. Otherwise it returns the dvir and area ids as the activity result
 * with code 101 and finishes.
 */
package com.solnonia.vtlib.form.perform

import android.content.Intent
import android.view.View
import android.widget.AdapterView

internal class DvirAreaClickListener(private val fragment: DvirFinishFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // position indexes missedDvirPoints, so the list's rows must be in the same order as that
        // list.
        val dvirArea = fragment.dvirCache.getArea(fragment.missedDvirPoints[position].dvirAreaId)
        if (fragment.isMultiPane) {
            (fragment.requireActivity() as PerformDvirActivity).selectArea(dvirArea)
        } else {
            val result = Intent()
            result.putExtra("dvirId", fragment.dvir.id)
            result.putExtra("dvirAreaId", dvirArea!!.id)
            fragment.requireActivity().setResult(101, result)
            fragment.requireActivity().finish()
        }
    }
}
