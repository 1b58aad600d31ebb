/*
 * Hosts SelectDvirFormFragment in the activity's content view. The fragment is built from a date
 * and a close-after-certification flag, both taken from the launching intent when given.
 */
package com.solnonia.drivertraq.dvir

import android.os.Bundle
import com.solnonia.vtlib.util.VtActivity
import org.joda.time.DateTime
import org.joda.time.LocalDate

class SelectDvirFormActivity : VtActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the restored fragment is already attached, so returning here avoids
        // adding a second copy.
        if (supportFragmentManager.findFragmentById(android.R.id.content) != null) return

        var closeAfterCertified = false
        // By default, the date is the local date that hosAlg gives for the current moment.
        var date = hosAlg.getLocalDate(DateTime.now())

        // When extras exist, a supplied ARG_EDIT_DATE replaces today's date, and the close flag stays false
        // unless it is supplied.
        intent.extras?.let { bundle ->
            date = bundle.getSerializable("ARG_EDIT_DATE") as? LocalDate ?: date
            closeAfterCertified = bundle.getBoolean("ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED", closeAfterCertified)
        }

        val fragment = SelectDvirFormFragment.newInstance(date, closeAfterCertified)
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .commit()
    }
}
