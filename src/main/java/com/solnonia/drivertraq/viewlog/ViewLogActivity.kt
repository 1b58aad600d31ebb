/*
 * Hosts a ViewLogFragment in the content area for the date passed as an intent extra. Back presses
 * and the home menu item are offered to the fragment first through isHandlingBack, and default
 * handling runs only when it does not claim them.
 */
package com.solnonia.drivertraq.viewlog

import android.os.Bundle
import android.view.MenuItem
import com.solnonia.vtlib.util.VtActivity
import org.joda.time.LocalDate

class ViewLogActivity : VtActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must be present and be a LocalDate, or the cast throws.
        val date = intent.getSerializableExtra(_viewDateKey) as LocalDate
        // After recreation the fragment manager restores the fragment, so adding another would
        // duplicate it.
        if (supportFragmentManager.findFragmentById(android.R.id.content) != null) return

        val fragment = ViewLogFragment.newInstance(date)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(android.R.id.content, fragment)
        transaction.commit()
    }

    /**
     * Left empty so this screen shows no connection bar.
     */
    override fun showVbusConnectionBar() {}

    override fun onBackPressed() {
        if (isFragmentHandlingBack) return

        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is consumed when the fragment is handling back; otherwise default handling applies.
        return if (item.itemId == android.R.id.home && isFragmentHandlingBack) {
            true
        } else super.onOptionsItemSelected(item)

    }

    private val isFragmentHandlingBack: Boolean
        get() {
            // With no fragment in the content area the result is false.
            val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as ViewLogFragment?
            return fragment != null && fragment.isHandlingBack
        }

    companion object {
        private var _viewDateKey = "viewDate"

        val viewDateKey: String
            get() = _viewDateKey
    }
}
