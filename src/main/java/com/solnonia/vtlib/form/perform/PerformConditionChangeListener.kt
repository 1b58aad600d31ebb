package com.solnonia.vtlib.form.perform

import android.widget.RadioGroup
import app.core.lib.R
import com.solnonia.vtlib.model.impl.DvirCondition

/**
 * Stores the vehicle condition the user checks on the finish screen and saves the DVIR; clearing
 * the check leaves no condition chosen.
 */
internal class PerformConditionChangeListener(private val fragment: DvirFinishFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val condition = when (checkedId) {
            R.id.conditionUnsatisfactory -> DvirCondition.UNSATISFACTORY
            R.id.conditionSatisfactory -> DvirCondition.SATISFACTORY
            R.id.noDefectsFound -> DvirCondition.NO_DEFECT_FOUND
            R.id.defectsCorrected -> DvirCondition.DEFECTS_CORRECTED
            else -> null
        }
        fragment.dvir.condition = condition
        fragment.conditionSelected = condition != null
        fragment.saveDvir()
    }
}
