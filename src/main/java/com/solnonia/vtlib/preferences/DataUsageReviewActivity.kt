package com.solnonia.vtlib.preferences

import android.os.Bundle
import com.solnonia.vtlib.util.BaseActivity

/**
 * Shows DataUsageReviewFragment (the logged server requests of today), opened from the debugging
 * settings.
 */
class DataUsageReviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, DataUsageReviewFragment.newInstance())
                .commit()
        }
    }
}
