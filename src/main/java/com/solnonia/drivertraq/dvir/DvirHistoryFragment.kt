/*
 * Shows DVIR history as an expandable list: each group is one DvirDetails row with equipment name,
 * notes and date, and its children are that record's DvirPoints with repair status and comment.
 * The injected presenter is asked for fresh data when the options menu is created and when the
 * refresh item is tapped, and results come back through the DvirView methods (showLoading,
 * showDvirs, hideLoading, showError). A spinner of distinct equipment names filters groups by
 * exact name, with a leading label that shows everything. While resumed, a content observer on two
 * provider URIs and a connectivity receiver stay registered.
 */
package com.solnonia.drivertraq.dvir

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.R
import app.di.component.AppComponent
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.util.BaseVtFragment
import org.joda.time.DateTime
import java.util.ArrayList
import javax.inject.Inject

class DvirHistoryFragment : BaseVtFragment(), DvirView {

    @Inject
    lateinit var dvirHistoryPresenter: SessionUpdateCallback

    /**
     * Inserted at spinner position 0, and compared by filterByEquipment and showDvirs to mean "no
     * filter".
     */
    private val allEquipmentLabel = "All Equipment"

    /**
     * Bundle key under which the list's own saved view state is stored and read back.
     */
    private val instanceStateKey = "LIST_VIEW_INSTANCE_STATE"

    /**
     * Starts empty and is replaced whole by showDvirs; because the instance is retained, a rebuilt
     * view's adapter starts from the last list received.
     */
    private var dvirFormHistoryVMList: List<DvirDetails> = ArrayList()

    private lateinit var dvirHistoryExpandableAdapter: DvirHistoryExpandableAdapter

    private lateinit var equipmentNameSpinner: Spinner
    private lateinit var emptyTextView: TextView
    /**
     * Null until the spinner listener sets it; while null, filterByEquipment leaves the list
     * unfiltered.
     */
    private var selectedEquipment: String? = null

    private lateinit var expandableList: ExpandableListView
    /**
     * Null until onCreateOptionsMenu runs, so loading calls before that only change the empty-view
     * text.
     */
    private var optionsMenu: Menu? = null

    /**
     * Handler() binds to the looper of the thread that builds the fragment; both watchers are
     * created once and reused for every resume/pause pair.
     */
    private val contentObserver = DvirSyncObserver(this, Handler())
    private val connectivityReceiver = ConnectivityReceiver(this)

    companion object {
        // Static accessors for SpinnerItemListener.
        @JvmStatic fun getSelectedEquipment(f: DvirHistoryFragment) = f.selectedEquipment
        @JvmStatic fun setSelectedEquipment(f: DvirHistoryFragment, equipment: String?) { f.selectedEquipment = equipment }
        @JvmStatic fun getDvirHistoryExpandableAdapter(f: DvirHistoryFragment) = f.dvirHistoryExpandableAdapter
        fun create(): DvirHistoryFragment {
            return DvirHistoryFragment()
        }
    }

    /**
     * Rebuilds the spinner from the current records, e.g. names [Truck 1, Trailer 2, Truck 1] give
     * [All Equipment, Truck 1, Trailer 2], and reselects the remembered equipment by index.
     * Returns early when detached, since requireContext would throw.
     */
    private fun populateEquipmentSpinner() {
        if (activity == null) return

        // distinct keeps the first-seen order of names.
        val equipmentNames = dvirFormHistoryVMList.map { it.name }.distinct().toMutableList()
        equipmentNames.add(0, allEquipmentLabel)

        val equipmentAdapter = ArrayAdapter<String>(
                requireContext(),
                R.layout.lesspadding_spinner_item,
                equipmentNames)

        equipmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        equipmentNameSpinner.adapter = equipmentAdapter
        equipmentNameSpinner.onItemSelectedListener = SpinnerItemListener(this, equipmentNames)
        equipmentNameSpinner.setSelection(equipmentNames.indexOf(selectedEquipment), true)
    }

    /**
     * The builder must receive this fragment before build; dvirHistoryPresenter can be used only
     * after inject has run.
     */
    override fun injectComponent(applicationComponent: AppComponent) {
        val dvirItemComponentBuilder = applicationComponent.dvirItemComponentBuilder()
        dvirItemComponentBuilder.setFragment(this)
        val dvirHistoryComponent = dvirItemComponentBuilder.build()
        dvirHistoryComponent.inject(this)
    }

    /**
     * Puts back the empty-list text and clears the progress action view, so the refresh icon shows
     * again.
     */
    override fun hideLoading() {
        emptyTextView.setText(R.string.dvir_history_empty_list)

        val menuItem = optionsMenu?.findItem(R.id.menu_dvir_history_refresh)
        menuItem?.actionView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object and its fields (records, selected equipment) across configuration
        // changes; only the views are rebuilt in onCreateView.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        optionsMenu = menu
        // Each menu creation also requests data, and onPrepareOptionsMenu is then called directly
        // so the item visibility is set at once.
        dvirHistoryPresenter.onSessionUpdated(userSession, DateTime.now())
        onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dvir_history, container, false)

        emptyTextView = view.findViewById(android.R.id.empty)

        expandableList = view.findViewById(R.id.list)
        // The built-in group indicator is turned off because each group row shows its own
        // plus/minus icon.
        expandableList.dividerHeight = 2
        expandableList.setGroupIndicator(null)
        expandableList.emptyView = emptyTextView
        // The adapter gets the current records, and the retained equipment choice is applied
        // before the list shows them.
        dvirHistoryExpandableAdapter = DvirHistoryExpandableAdapter(requireContext(), dvirFormHistoryVMList)
        dvirHistoryExpandableAdapter.filterByEquipment(selectedEquipment)
        expandableList.setAdapter(dvirHistoryExpandableAdapter)
        // Restored only after setAdapter, so saved expansion and scroll state map onto the groups
        // already present.
        if (savedInstanceState != null) {
            expandableList.onRestoreInstanceState(savedInstanceState.getParcelable<Parcelable>(instanceStateKey))
        }


        // Filter
        equipmentNameSpinner = view.findViewById(R.id.equipmentNameSpinner)
        // The spinner must be assigned first, since populateEquipmentSpinner reads the lateinit
        // field.
        populateEquipmentSpinner()

        return view
    }


    /**
     * The refresh item makes the same presenter call as menu creation; other items fall through to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_dvir_history_refresh) {
            dvirHistoryPresenter.onSessionUpdated(userSession, DateTime.now())
            return true
        } else
            return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume; unregisterReceiver throws for a receiver that is not registered, so
        // the two methods must stay paired.
        appContext.contentResolver.unregisterContentObserver(contentObserver)
        appContext.unregisterReceiver(connectivityReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Both items are dereferenced directly, so the menu must already contain both ids or this
        // throws.
        menu.findItem(R.id.menu_refresh).isVisible = false
        menu.findItem(R.id.menu_dvir_history_refresh).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // notifyForDescendants is false, so only changes reported on these exact URIs reach the
        // observer.
        appContext.contentResolver.registerContentObserver(VtContract.DriverDailyTable.accessor.driverDailyUri, false, contentObserver)
        appContext.contentResolver.registerContentObserver(VtContract.DvirFormTable.accessor.uri, false, contentObserver)
        appContext.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(instanceStateKey, expandableList.onSaveInstanceState())
    }

    /**
     * Shows a progress message in the empty view and swaps the refresh item for an indeterminate
     * progress view until hideLoading.
     */
    override fun showLoading() {
        emptyTextView.setText(R.string.dvir_history_retrieve_progress_message)

        val menuItem = optionsMenu?.findItem(R.id.menu_dvir_history_refresh)
        menuItem?.setActionView(R.layout.actionbar_indeterminate_progress)
    }

    /**
     * setItems drops any active filter and the spinner is rebuilt from the new names. The adapter
     * is notified here only when the "All Equipment" label is selected.
     */
    override fun showDvirs(dvirFormHistoryVMList: List<DvirDetails>) {
        this.dvirFormHistoryVMList = dvirFormHistoryVMList

        dvirHistoryExpandableAdapter.setItems(dvirFormHistoryVMList)
        populateEquipmentSpinner()

        if (allEquipmentLabel == selectedEquipment) {
            dvirHistoryExpandableAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Empty or null messages are ignored, so the previous empty-view text stays.
     */
    override fun showError(errorMessage: String) {
        if (!TextUtils.isEmpty(errorMessage)) {
            emptyTextView.text = errorMessage
        }
    }

    /**
     * Inner class so it can read allEquipmentLabel and appContext from the fragment. All positions
     * index filteredGroups, which throws if the adapter was built with null items.
     */
    inner class DvirHistoryExpandableAdapter(context: Context, items: List<DvirDetails>?) : BaseExpandableListAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var allGroups: List<DvirDetails>? = items
        /**
         * Either the same list as allGroups or a filtered copy of it.
         */
        private var filteredGroups: List<DvirDetails>? = items

        /**
         * Resets both lists, so any filter must be applied again after new data arrives.
         */
        fun setItems(items: List<DvirDetails>) {
            this.filteredGroups = items
            this.allGroups = items
        }

        override fun getChild(groupPosition: Int, childPosition: Int): DvirPoint {
            return filteredGroups!![groupPosition].dvirPointList[childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            // Child ids come from serverId; hasStableIds returns false, so the list does not rely
            // on them across data changes.
            return getChild(groupPosition, childPosition).serverId
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View

            val holder: ChildHolder
            // Recycled rows carry their holder in the view tag, so a convertView must come from
            // this adapter's child layout.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_row_dvir_history_child, parent, false)
                holder = ChildHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ChildHolder
            }

            bindChildView(view, holder, childPosition, getChild(groupPosition, childPosition))
            return view
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return filteredGroups!![groupPosition].dvirPointList.size
        }

        override fun getGroup(groupPosition: Int): DvirDetails {
            return filteredGroups!![groupPosition]
        }

        override fun getGroupCount(): Int {
            return filteredGroups!!.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            return filteredGroups!![groupPosition].id
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View

            val holder: Holder
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_row_dvir_history, parent, false)
                holder = Holder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as Holder
            }

            bindGroupView(view, holder, groupPosition, isExpanded, getGroup(groupPosition))
            return view
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        /**
         * Null or empty input leaves the current filter unchanged. Otherwise names must match
         * exactly, e.g. groups named [A, B, A] with s = "A" leave two groups; the "All Equipment"
         * label restores the full list.
         */
        fun filterByEquipment(s: String?) {
            if (TextUtils.isEmpty(s)) return

            filteredGroups = if (allEquipmentLabel == s)
                allGroups
            else
                allGroups?.filter { it.name == s }

            notifyDataSetChanged()
        }

        /**
         * Child rows are display-only and cannot be selected.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return false
        }

        /**
         * Groups without points keep an invisible indicator, so the layout does not shift, and
         * only groups with points get the red background.
         */
        private fun bindGroupView(view: View, holder: Holder, groupPosition: Int, isExpanded: Boolean, group: DvirDetails): View {
            val numChildren = getChildrenCount(groupPosition)
            val indicatorResId = if (isExpanded) R.drawable.ic_minus_grey600_18dp else R.drawable.ic_plus_grey600_18dp
            holder.groupIndicator.setImageResource(indicatorResId)
            holder.groupIndicator.visibility = if (numChildren > 0) View.VISIBLE else View.INVISIBLE
            holder.equipmentNameTv.text = group.name
            holder.inspectionTypeTv.text = group.driverNote
            holder.inspectorTv.text = group.mechanicNote
            // Joda pattern: two-digit month, two-digit day, four-digit year, separated by slashes.
            holder.dateInspectedTv.text = group.time.toString("MM/dd/yyyy")

            if (numChildren > 0)
                view.setBackgroundResource(R.drawable.list_view_red)

            return view
        }

        /**
         * index is the child position: row 0 alone shows the column header, and backgrounds
         * alternate even (0, 2, …) and odd (1, 3, …).
         */
        private fun bindChildView(view: View, holder: ChildHolder, index: Int, point: DvirPoint): View {
            val repairedStatus = point.repairedStatus
            // With no repaired status the label is null and the status text comes out empty.
            val repairedStatusLabel = repairedStatus?.getLabel(appContext)

            // Only the first child row shows the header
            holder.childHeaderLL.visibility = if (index == 0) View.VISIBLE else View.GONE

            holder.dvirPointNameTv.text = point.name
            holder.repairStatusTv.text = repairedStatusLabel
            holder.repairCommentTv.text = point.repairComment

            if (index % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                view.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return view
        }

        /**
         * Holds the child row's views, looked up once when the row is inflated.
         */
        private inner class ChildHolder(row: View) {
            var childHeaderLL: LinearLayout = row.findViewById(R.id.childHeaderLL)
            var dvirPointNameTv: TextView = row.findViewById(R.id.dvirPointNameTv)
            var repairStatusTv: TextView = row.findViewById(R.id.repairStatusTv)
            var repairCommentTv: TextView = row.findViewById(R.id.repairCommentTv)
        }

        /**
         * Holds the group row's views, looked up once when the row is inflated.
         */
        private inner class Holder(row: View) {
            var equipmentNameTv: TextView = row.findViewById(R.id.equipmentNameTv)
            var inspectionTypeTv: TextView = row.findViewById(R.id.inspectionTypeTv)
            var inspectorTv: TextView = row.findViewById(R.id.inspectorTv)
            var dateInspectedTv: TextView = row.findViewById(R.id.dateInspectedTv)
            var groupIndicator: ImageView = row.findViewById(R.id.groupIndicator)
        }
    }
}
