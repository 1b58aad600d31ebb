/*
 * Loads the filtered DVIR areas and passes them to the fragment through setDvirAreas.
 */
package com.solnonia.vtlib.form.perform

internal class OnCreateCoroutine(
    private val fragment: DvirAreaFragment
) {
    suspend operator fun invoke() {
        val dvirAreas = fragment.loadDvirAreasAsync()
        fragment.setDvirAreas(dvirAreas)
    }
}
