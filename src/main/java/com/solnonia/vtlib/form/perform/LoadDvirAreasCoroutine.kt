package com.solnonia.vtlib.form.perform

import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirPoint

internal class LoadDvirAreasCoroutine(private val fragment: DvirAreaListFragment) {

    /**
     * With no filter, the cached list is returned as is. Otherwise areas keep only the points
     * whose names contain the filter, ignoring case. For example, "tire" matches "Front Tires".
     * Areas with no match are left out.
     */
    suspend operator fun invoke(): List<DvirArea> {

        var dvirAreas: List<DvirArea> = fragment.dvirCache.dvirAreas
        val filterString = fragment.dvirCache.filterText

        if (filterString.isNullOrEmpty())
            return dvirAreas

        val filteredAreas = ArrayList<DvirArea>()

        for (dvirArea in dvirAreas) {

            val dvirPoints = dvirArea.dvirPoints

            val filteredPoints = ArrayList<DvirPoint>()

            for (dvirPoint in dvirPoints) {
                if (dvirPoint.name!!.toLowerCase().contains(filterString.toLowerCase())) {
                    filteredPoints.add(dvirPoint)
                }
            }

            if (filteredPoints.size > 0) {
                // Matches go on a copy, so the cached area's point list is never reassigned.
                val newArea = dvirArea.copy()
                newArea.dvirPoints = filteredPoints
                filteredAreas.add(newArea)
            }
        }

        return filteredAreas
    }
}
