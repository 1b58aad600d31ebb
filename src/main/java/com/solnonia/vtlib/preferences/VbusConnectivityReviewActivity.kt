package com.solnonia.vtlib.preferences

import android.os.Bundle
import com.solnonia.vtlib.util.BaseActivity

/**
 * Shows VbusConnectivityReviewFragment (the periods the vehicle bus was disconnected, day by day),
 * opened from the vehicle bus settings.
 */
class VbusConnectivityReviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VbusConnectivityReviewFragment.newInstance())
                .commit()
        }
    }
}
