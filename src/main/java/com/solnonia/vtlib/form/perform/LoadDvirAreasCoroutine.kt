/*
 * Builds the list of DVIR areas to show, filtered by the cache's notes text. With no filter it
 * returns every cached area unchanged. Otherwise each area keeps only the points whose name
 * contains the filter, ignoring case, and areas left with no points are dropped.
 * loadDvirAreasAsync suspends on DvirAreaFragment.loadDvirAreas to get this result.
 */
package com.solnonia.vtlib.form.perform

import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirPoint
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

internal class LoadDvirAreasCoroutine(private val fragment: DvirAreaFragment) : (CoroutineScope, Continuation<List<DvirArea>>) -> Any? {

    /** The block DvirAreaFragment.loadDvirAreas hands to withContext. */
    constructor(fragment: DvirAreaFragment, completion: Continuation<*>?) : this(fragment)

    override fun invoke(scope: CoroutineScope, completion: Continuation<List<DvirArea>>): Any? =
        suspend { invoke() }.startCoroutineUninterceptedOrReturn(completion)

    suspend operator fun invoke(): List<DvirArea> {

        var dvirAreas: List<DvirArea> = fragment.dvirCache.allAreas
        val filterString = fragment.dvirCache.notes

        if (filterString.isNullOrEmpty())
            return dvirAreas

        val filteredAreas = ArrayList<DvirArea>()

        for (dvirArea in dvirAreas) {

            val dvirPoints = dvirArea.dvirPoints

            val filteredPoints = ArrayList<DvirPoint>()

            for (dvirPoint in dvirPoints) {
                // Matches ignoring case: the filter "brake" keeps a point named "Brake Lines".
                if (dvirPoint.name!!.toLowerCase().contains(filterString.toLowerCase())) {
                    filteredPoints.add(dvirPoint)
                }
            }

            if (filteredPoints.size > 0) {
                // The filtered points are set on dvirArea.copy(), not on the area taken from the
                // cache.
                val newArea = dvirArea.copy()
                newArea.dvirPoints = filteredPoints
                filteredAreas.add(newArea)
            }
        }

        return filteredAreas
    }
}

/** Runs DvirAreaFragment.loadDvirAreas (the filtered areas, on the IO dispatcher) from Kotlin. */
internal suspend fun DvirAreaFragment.loadDvirAreasAsync(): List<DvirArea> =
    suspendCoroutineUninterceptedOrReturn { loadDvirAreas(it) }
