package com.solnonia.vtlib.form.perform

import android.view.View

/**
 * Saves the DVIR, with the general comment typed so far, when the comment field loses focus.
 */
internal class PerformFocusLossListener(private val fragment: DvirFinishFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            fragment.saveDvir()
        }
    }
}
