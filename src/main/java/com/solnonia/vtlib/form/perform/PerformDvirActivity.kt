package com.solnonia.vtlib.form.perform

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import app.R
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.util.VtActivity

/**
 * Performs the inspection of the DVIR given by the "dvirId" extra: the area list, with the points
 * of the selected area beside it when the screen is wide enough (multi-pane), or inline otherwise,
 * and the finish screen. A certified DVIR returns RESULT_OK with EXTRA_DVIR_FINISH_ID.
 */
class PerformDvirActivity : VtActivity(), DvirAreaFragment.OnAreaSelectedListener {

    private var dvirId = 0L
    private var isMultiPane = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perform_dvir)
        dvirId = intent.getLongExtra("dvirId", 0)
        isMultiPane = findViewById<View>(R.id.insp_item_list) != null

        if (savedInstanceState == null) {
            // The cache holds one DVIR for the process, so a new inspection screen starts from the
            // stored DVIR.
            (DvirCache.Companion).clear()
            supportFragmentManager.beginTransaction()
                .add(R.id.dvirFormAreaListFragment, (DvirAreaFragment.Companion).newInstance(dvirId, isMultiPane))
                .commit()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is DvirAreaFragment) {
            fragment.setOnAreaSelectedListener(this)
        }
    }

    /**
     * In multi-pane the selected area's points replace the details pane; in single pane the area
     * list shows them itself.
     */
    override fun onAreaSelected(area: DvirArea) {
        if (isMultiPane) {
            showDetails(DvirPointsFragment.newInstance(dvirId, area.id))
        }
    }

    /**
     * Selects the area in the list and shows its points, as when a remaining point is tapped on
     * the finish screen.
     */
    fun selectArea(dvirArea: DvirArea) {
        (supportFragmentManager.findFragmentById(R.id.dvirFormAreaListFragment) as? DvirAreaFragment)?.selectArea(dvirArea)
        if (isMultiPane) {
            showDetails(DvirPointsFragment.newInstance(dvirId, dvirArea.id))
        }
    }

    private fun showDetails(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.insp_item_list, fragment)
            .commit()
    }

    /**
     * Refresh goes to the inspection fragments, which write the pending point edits of the DVIR.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is DvirBaseFragment) {
                    fragment.onOptionsItemSelected(item)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
