/*
 * Lists the points of one DVIR area in a ListView. onCreate reads the area id, and onCreateView
 * builds the adapter and loads the list. refreshDvirFromCache reloads it after the cache changes.
 * Each load reads the area and the filter text (dvirCache.notes) from dvirCache afresh.
 */
package com.solnonia.vtlib.form.perform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import app.R
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirPoint

/**
 * The points of one DVIR area, shown beside the area list in the multi-pane layout. With a search
 * filter set in the area list, only the points whose names contain it are listed.
 */
class DvirPointsFragment : DvirBaseFragment() {

    /**
     * Stays 0 until onCreate copies it from the arguments; loadPoints looks the area up by it.
     */
    private var areaId = 0L
    private var area: DvirArea? = null
    private val points = ArrayList<DvirPoint>()
    private lateinit var adapter: PointAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        areaId = requireArguments().getLong(ARG_AREA_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dvir_points_fragment, container, false)
        val listView = view.findViewById<ListView>(R.id.dvirPointListView)
        listView.emptyView = view.findViewById(android.R.id.empty)
        adapter = PointAdapter()
        listView.adapter = adapter
        loadPoints()
        return view
    }

    override fun refreshDvirFromCache() {
        super.refreshDvirFromCache()
        // adapter is lateinit and set only in onCreateView, so a refresh while no view exists
        // skips the load instead of touching it.
        if (view != null) {
            loadPoints()
        }
    }

    private fun loadPoints() {
        val currentArea = dvirCache.getArea(areaId)
        area = currentArea
        // Clearing first means an area missing from the cache leaves an empty list, which shows
        // the empty view.
        points.clear()
        if (currentArea != null) {
            val filter = dvirCache.notes
            // Case-insensitive substring test. Filter "light" keeps "Head Lights" and drops
            // "Tires". A point with a null name stays only when the filter is null or empty.
            currentArea.dvirPoints.filterTo(points) { filter.isNullOrEmpty() || it.name?.contains(filter, true) == true }
        }
        adapter.notifyDataSetChanged()
    }

    private inner class PointAdapter : BaseAdapter() {
        override fun getCount(): Int = points.size

        override fun getItem(position: Int): DvirPoint = points[position]

        override fun getItemId(position: Int): Long = points[position].id

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            // points is empty while area is null, so rows are only requested after a successful
            // load. The form and its equipmentId must also be cached.
            val currentArea = area!!
            val equipmentId = dvirCache.getForm(currentArea.dvirFormId)!!.equipmentId!!
            return bindPointRow(convertView, points[position], position, currentArea.name, equipmentId)
        }
    }

    companion object {
        private const val ARG_AREA_ID = "dvirAreaId"

        /**
         * requireArguments in onCreate throws for a fragment built without these arguments.
         */
        fun newInstance(dvirId: Long, areaId: Long): DvirPointsFragment {
            val args = Bundle()
            args.putLong("dvirId", dvirId)
            args.putBoolean("isMultiPane", true)
            args.putLong(ARG_AREA_ID, areaId)
            val fragment = DvirPointsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
