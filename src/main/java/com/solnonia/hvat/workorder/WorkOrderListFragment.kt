/*
 * Shows a list of work orders, each with its job site's name, note and address. A single
 * CursorLoader reads them from the work order content provider, and an inner CursorAdapter binds
 * them row by row. onCreateLoader rebuilds the loader's selection from user preferences (all users
 * or only the current one, closed orders or not) and from the day filter held in viewDate and
 * chosenDate, so any change to these must be followed by restartLoader. Row buttons open check-in,
 * edit or navigation, or show a delete confirmation dialog that marks the record DELETING and
 * requests a sync. Sync requests go out on view creation, on resume and on refresh; between
 * onResume and onPause the fragment listens for sync broadcasts, content changes and preference
 * changes, and the companion accessors let those helpers reach its private state.
 */
package com.solnonia.hvat.workorder

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.DatePicker
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.vtlib.R
import app.request.ServerRequestType
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.model.impl.JobSite
import com.solnonia.vtlib.model.impl.WorkOrder
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.JobSiteProvider
import com.solnonia.vtlib.provider.dao.WorkOrderProvider
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.BaseVtSupportFragment
import com.solnonia.vtlib.util.UserPermissionChecker
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.ReadableInstant

class WorkOrderListFragment : BaseVtSupportFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Assigned in onCreateOptionsMenu and null until then, so each use checks it first except
     * getOptionsMenu in the companion, which requires it.
     */
    private var optionsMenu: Menu? = null
    private lateinit var contentResolver: ContentResolver
    private lateinit var jobSiteDbHelper: JobSiteProvider
    private lateinit var syncHelper: SyncRequestManager
    private lateinit var userUtils: UserPermissionChecker
    private lateinit var workOrderCursorAdapter: WorkOrderCursorAdapter
    private lateinit var workOrderDbHelper: WorkOrderProvider
    private lateinit var emptyTextView: TextView
    private lateinit var addNewWorkOrder: Button
    /**
     * Set in onCreateView from the account/admin check; it controls the add button, the delete and
     * edit row buttons and the display-all menu item.
     */
    private var canAddWorkOrders = false
    /**
     * Day filter read by onCreateLoader; restored in onCreate from saved state and changed by the
     * menu choices or a confirmed date.
     */
    private var viewDate = ViewDate.ALL_DAYS
    /**
     * The epoch date in the default zone marks that no date has been picked; showDatePickerDialog
     * presets the picker only for a later date.
     */
    private var chosenDate: LocalDate = LocalDate(0L)
    private lateinit var datePicker: DatePicker
    private var selectedDateView: TextView? = null
    private lateinit var dateTimeDialog: Dialog

    /**
     * These three helpers are created with the fragment but registered only between onResume and
     * onPause. Handler() binds the observer to the looper of the thread that constructs the
     * fragment.
     */
    private val syncStatusReceiver = WorkOrderSyncReceiver(this)
    private val contentObserver = WorkOrderListObserver(this, Handler())
    private val userPrefsListener = WorkOrderPreferenceListener(this)

    /**
     * Adapter class used to map information from work order rows to a custom row view.
     */
    private inner class WorkOrderCursorAdapter(context: Context, c: Cursor?) : CursorAdapter(context, c, 0) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        // Two backgrounds that alternate by cursor position for not-started rows.
        private val rowColors = intArrayOf(R.drawable.list_view_even_row, R.drawable.list_view_odd_row)

        override fun bindView(row: View, context: Context, cursor: Cursor) {
            // The adapter recycles rows, so a holder is created and stored in the tag only on a
            // row's first bind; later binds reuse the views it already found.
            var tag = row.tag as WorkOrderCursorAdapter.ViewHolder?

            if (tag == null) {
                tag = ViewHolder(row)
                row.tag = tag
            }

            // The cursor is already positioned on this row, and fromCursor reads that row into a
            // WorkOrder.
            val workOrder = workOrderDbHelper.fromCursor(cursor)
            val newRecord = workOrder.userServerId == null
            // Ownership needs a non-null user server id equal to the signed-in user's id; a record
            // with no user server id counts as new.
            val workOrderOwnedByUser = workOrder.userServerId != null && workOrder.userServerId == userPrefs.userId

            tag.descriptionView.text = workOrder.description

            // Get the associated jobsite.
            val jobSite = jobSiteDbHelper.findById(workOrder.jobSiteId) ?: throw NullPointerException()

            // Display jobsite name, note, and address.
            tag.jobSiteNameView.text = jobSite.siteName
            tag.jobSiteNoteView.text = jobSite.notes
            // Each part is trimmed, so city "Reno ", state " NV" and postal code "89501" give
            // "Reno NV, 89501".
            tag.cityStateView.text = String.format("%s %s, %s", jobSite.city.trim(), jobSite.state.trim(), jobSite.postalCode.trim())
            // Falls back to the full address when the street field is empty or only whitespace.
            tag.streetAddressView.text = when {
                jobSite.street.isNotBlank() -> jobSite.street
                else -> jobSite.fullAddress
            }

            // Set row color based on the work order status.
            when (workOrder.status) {
                // Position 0 takes the even-row drawable, 1 the odd one and 2 the even one again,
                // striping not-started rows; the other statuses each use one fixed colour.
                WorkOrder.WorkOrderStatus.NOT_STARTED -> row.setBackgroundResource(rowColors[cursor.position % 2])
                WorkOrder.WorkOrderStatus.NEW -> row.setBackgroundResource(R.drawable.list_view_green)
                WorkOrder.WorkOrderStatus.IN_PROGRESS -> row.setBackgroundResource(R.drawable.list_view_red)
                WorkOrder.WorkOrderStatus.CLOSED -> row.setBackgroundResource(R.drawable.list_view_blue)
            }

            // Attach listeners to the action buttons.
            tag.deleteButton.setOnClickListener(DeleteWorkOrderClickListener(workOrder))
            // Listeners are replaced on every bind because a recycled row may now show a different
            // work order.
            tag.checkInButton.setOnClickListener(WorkOrderActionClickListener(workOrder))
            tag.editButton.setOnClickListener(WorkOrderStatusClickListener(workOrder))
            tag.navigateButton.setOnClickListener(NavigateToJobSiteClickListener(workOrder, jobSite))

            // Set the button states.  Only admin users can delete/edit work orders.
            tag.deleteButton.visibility = if (canAddWorkOrders) View.VISIBLE else View.GONE
            tag.editButton.visibility = if (canAddWorkOrders) View.VISIBLE else View.GONE
            // Check-in is enabled only for an open work order assigned to the signed-in user. Edit
            // stays visible to admins but is disabled once the order is completed.
            tag.checkInButton.isEnabled = !workOrder.isCompleted && !newRecord && workOrderOwnedByUser
            tag.editButton.isEnabled = !workOrder.isCompleted
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            // Inflated without attaching; the CursorAdapter adds the row to the list and then
            // calls bindView on it.
            return inflater.inflate(R.layout.workorder_list_row, parent, false)
        }

        private fun postAssignmentNotice(workOrder: WorkOrder) {
            // Every row action calls this first, but it acts only for a new work order assigned to
            // the signed-in user.
            if (workOrder.userServerId != null && workOrder.isNew && workOrder.userServerId == userServerId) {
                // Posted rather than run inline, so the write runs on this thread's looper after
                // the click handler has returned.
                Handler().post(MarkWorkOrderDirtyRunnable(workOrder))
            }
        }

        private inner class MarkWorkOrderDirtyRunnable(private val workOrder: WorkOrder) : Runnable {
            override fun run() {
                // Stamps the view time, sets the DIRTY rest state and saves the record back
                // through update2.
                workOrder.viewTimeStamp = DateTime.now()
                workOrder.restState = RestState.DIRTY
                workOrderDbHelper.update2(workOrder)
            }
        }

        private inner class DeleteWorkOrderClickListener(private val workOrder: WorkOrder) : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is a separate fragment that gets the work order through its
                // arguments; the tag names it in the fragment manager.
                WorkOrderListFragment.DeleteWorkOrderDialog.newInstance(workOrder).show(requireActivity().supportFragmentManager, DIALOG_TAG)
            }
        }

        private inner class WorkOrderActionClickListener(private val workOrder: WorkOrder) : View.OnClickListener {
            override fun onClick(v: View) {
                postAssignmentNotice(workOrder)
                openCheckIn(workOrder)
            }
        }

        internal inner class WorkOrderStatusClickListener(private val workOrder: WorkOrder) : View.OnClickListener {
            override fun onClick(v: View) {
                postAssignmentNotice(workOrder)
                openEditWorkOrder(workOrder)
            }
        }

        private inner class NavigateToJobSiteClickListener(private val workOrder: WorkOrder, private val jobSite: JobSite) : View.OnClickListener {
            override fun onClick(view: View) {
                postAssignmentNotice(workOrder)
                // Builds a navigation URI from the job site's coordinates, so latitude 39.5 and
                // longitude -119.8 give google.navigation:q=39.5,-119.8. If no installed app
                // handles it, startActivity throws ActivityNotFoundException.
                val navigationIntent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + jobSite.latitude + "," + jobSite.longitude))
                startActivity(navigationIntent)
            }
        }

        // Caches the row's child views so later binds skip repeated findViewById lookups.
        private inner class ViewHolder internal constructor(row: View) {
            val streetAddressView: TextView = row.findViewById(R.id.workorderStreetAddress)
            val cityStateView: TextView = row.findViewById(R.id.workorderCityState)
            val jobSiteNameView: TextView = row.findViewById(R.id.workOrderJobSiteName)
            val jobSiteNoteView: TextView = row.findViewById(R.id.workOrderJobSiteNote)
            val descriptionView: TextView = row.findViewById(R.id.workOrderDescTv)
            val checkInButton: View = row.findViewById(R.id.workorderActionCheckInBtn)
            val editButton: View = row.findViewById(R.id.workorderActionEditBtn)
            val navigateButton: View = row.findViewById(R.id.workorderActionNavigateBtn)
            val deleteButton: View = row.findViewById(R.id.workorderActionDeleteBtn)
        }

    }

    override fun `_$_clearFindViewByIdCache`() {
    }

    /**
     * Counterpart of showLoadingState: shows the no-work-orders text in the empty view and
     * restores the plain refresh icon.
     */
    private fun showEmptyState() {
        emptyTextView.setText(R.string.workorder_no_workorders)

        // Remove the progress bar if it was shown.
        if (optionsMenu != null) optionsMenu!!.findItem(R.id.menu_refresh).actionView = null
    }

    private fun updateSyncState() {
        // Picks the indicator from whether a work order sync is still pending for this session, so
        // a screen resumed mid-sync keeps showing the spinner.
        if (syncHelper.isWorkOrderPending(userSession)) showLoadingState() else showEmptyState()
    }

    private fun showDatePickerDialog() {
        val activity = activity ?: throw NullPointerException()
        // A new Dialog is built on each call and replaces the one held in dateTimeDialog; its two
        // buttons act through the confirm and cancel listeners below.
        dateTimeDialog = Dialog(activity)
        dateTimeDialog.setContentView(R.layout.date_picker)
        datePicker = dateTimeDialog.findViewById(R.id.datePicker2)
        if (chosenDate.isAfter(LocalDate(0L))) {
            // DatePicker months run from 0 to 11 and Joda's from 1 to 12, so March (3) is passed
            // as 2.
            datePicker.updateDate(chosenDate.year, chosenDate.monthOfYear - 1, chosenDate.dayOfMonth)
        }
        val displayDateButton = dateTimeDialog.findViewById<Button>(R.id.displayDateBtn)
        val cancelDateButton = dateTimeDialog.findViewById<Button>(R.id.cancelDateBtn)
        displayDateButton.setOnClickListener(ConfirmDialogClickListener())
        cancelDateButton.setOnClickListener(CancelDialogClickListener())
        dateTimeDialog.show()
    }

    private inner class RefreshWorkOrderListClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Attached to the add-new button; it opens the add/edit screen without the workOrderId
            // extra that openEditWorkOrder sends.
            startAddWorkOrderActivity()
        }
    }

    private fun startAddWorkOrderActivity() {
        val intent = Intent(requireActivity(), AddOrEditWorkOrderActivity::class.java)
        requireActivity().startActivity(intent)
    }

    private inner class ConfirmDialogClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Applies the picked date and reloads the list, then closes the dialog; cancelling
            // changes nothing.
            onDatePicked()
            dateTimeDialog.dismiss()
        }
    }

    private inner class CancelDialogClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            dateTimeDialog.cancel()
        }
    }

    private fun onDatePicked() {
        // DatePicker.month is already 0-based, as Calendar.set expects, so it passes through
        // unchanged.
        setChosenDate(datePicker.year, datePicker.month,
                datePicker.dayOfMonth)
        if (optionsMenu != null) optionsMenu!!.findItem(R.id.menu_workorders_display_date).isChecked = true
        // The selection is built only in onCreateLoader, so only a restart applies the new date.
        loaderManager.restartLoader(CALENDAR_LOADER, null, this)
    }

    private fun setChosenDate(year: Int, month: Int, day: Int) {
        val calendar: Calendar = Calendar.getInstance()
        // Only the date fields change. The calendar keeps the current time of day, which LocalDate
        // then drops.
        calendar.set(year, month, day)
        viewDate = ViewDate.CHOOSE_DATE
        chosenDate = LocalDate(calendar.time)
    }

    /**
     * Shown while a sync runs; it swaps the refresh icon for an indeterminate progress view until
     * showEmptyState clears it.
     */
    private fun showLoadingState() {
        emptyTextView.setText(R.string.workorder_loading)

        // Add a progress bar to the refresh icon view.
        if (optionsMenu != null) optionsMenu!!.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState; ALL_DAYS is the fallback when
            // no filter was saved.
            viewDate = ViewDate.valueOf(savedInstanceState.getString("com.solnonia.hvat.workorder.VIEW_DATE", ViewDate.ALL_DAYS.name))
            chosenDate = LocalDate(savedInstanceState.getString("com.solnonia.hvat.workorder.CHOSEN_DATE"))
        }

        // Set this as an options menu fragment.
        setHasOptionsMenu(true)
        // The helpers are taken here so they exist before onCreateView and the loader callbacks
        // use them.
        contentResolver = appComponent.contentResolver
        jobSiteDbHelper = appComponent.jobSiteDbHelper
        syncHelper = appComponent.syncHelper
        userUtils = appComponent.userUtils
        workOrderDbHelper = appComponent.workOrderDbHelper
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Clauses and their arguments are appended in the same order, so each ? gets the right
        // value.
        var whereStatement = ""
        val whereClauseArgs: MutableList<String> = ArrayList()
        if (!userPrefs.workOrderDisplayAllUsers) {
            whereClauseArgs.add(userServerId.toString())
            whereStatement += "user_id=?"
        }

        // Display completed work orders based on preference.
        if (!userPrefs.displayClosed) {
            if (whereStatement.isNotEmpty()) {
                whereStatement += " and "
            }
            // Open work orders are those with complete_time 0.
            whereStatement += "complete_time=0 "
        }
        val startDate: ReadableInstant
        val endDate: ReadableInstant
        val daily: IDriverDaily
        // For TODAY or CHOOSE_DATE the range comes from that day's daily record: from signedDate
        // inclusive to signedTime exclusive, compared as epoch milliseconds.
        if (viewDate != ViewDate.ALL_DAYS) {
            daily = if (viewDate == ViewDate.CHOOSE_DATE) hosAlgorithm.getDaily(chosenDate) else hosAlgorithm.getDaily(LocalDate.now())
            startDate = daily.signedDate
            endDate = daily.signedTime
            if (whereStatement.isNotEmpty()) whereStatement += " and "
            whereStatement += "requested_start_time>=? and requested_start_time<?"
            whereClauseArgs.add(startDate.millis.toString())
            whereClauseArgs.add(endDate.millis.toString())
        }
        // The DELETING filter is always appended, so the statement is never empty. With both
        // preferences off and TODAY it reads "user_id=? and complete_time=0  and
        // requested_start_time>=? and requested_start_time<? and rest_state!=?", with the
        // arguments user id, start millis, end millis and DELETING.
        if (whereStatement.isNotEmpty()) whereStatement += " and "
        whereStatement += "rest_state!=?"
        whereClauseArgs.add(RestState.DELETING.name)
        when (id) {
            CALENDAR_LOADER -> {
                val activity = activity ?: throw NullPointerException()
                val contentUri = VtContract.WorkorderTable.getUri()
                val selectionArgs = whereClauseArgs.toTypedArray()
                val order = "requested_start_time DESC"
                // A null projection returns all columns; rows come newest requested start first.
                return CursorLoader(activity, contentUri, null, whereStatement, selectionArgs, order)
            }
        }
        // Only CALENDAR_LOADER is handled; any other id reaches this throw.
        throw IllegalArgumentException("No loader found for Id: $id")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Kept so the refresh spinner and the date checkmark can be updated later, outside the
        // menu callbacks.
        optionsMenu = menu
        // Checks the menu item that matches the restored day filter.
        when (viewDate) {
            WorkOrderListFragment.ViewDate.TODAY -> menu.findItem(R.id.menu_workorders_display_today).isChecked = true
            WorkOrderListFragment.ViewDate.CHOOSE_DATE -> menu.findItem(R.id.menu_workorders_display_date).isChecked = true
            WorkOrderListFragment.ViewDate.ALL_DAYS -> menu.findItem(R.id.menu_workorders_display_all_days).isChecked = true
        }

        // Update the options menu state.
        onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Retain this fragment.
        retainInstance = true

        // Inflate the view and set the views.
        val view = inflater.inflate(R.layout.workorder_list, container, false)
        emptyTextView = view.findViewById(android.R.id.empty)
        selectedDateView = view.findViewById(R.id.tvSelectedDate)

        // Starts with no cursor; onLoadFinished supplies one and onLoaderReset removes it.
        workOrderCursorAdapter = WorkOrderCursorAdapter(requireActivity(), null)

        listAdapter = workOrderCursorAdapter

        // A sync is requested each time the view is created, besides the requests made on resume
        // and refresh.
        syncHelper.requestUser(ServerRequestType.FULL_SYNC, userSession)
        syncHelper.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, userSession)

        // Start a new loader or restart if it already exists.
        val cursorLoader = loaderManager.getLoader<Cursor>(CALENDAR_LOADER)

        // A started loader would keep its old query, so it is restarted to rebuild the selection;
        // otherwise initLoader creates the loader or reconnects to an existing one.
        if (cursorLoader != null && cursorLoader.isStarted) {
            loaderManager.restartLoader(CALENDAR_LOADER, null, this)
        } else {
            loaderManager.initLoader(CALENDAR_LOADER, null, this)
        }

        // Can add work orders if this is an account or an admin.
        canAddWorkOrders = userUtils.isAccountOrUserAdmin(userServerId)

        addNewWorkOrder = view.findViewById(R.id.workorderAddNewBtn)
        addNewWorkOrder.setOnClickListener(RefreshWorkOrderListClickListener())
        addNewWorkOrder.visibility = if (canAddWorkOrders) View.VISIBLE else View.GONE

        setHasOptionsMenu(true)
        return view
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // changeCursor closes the old cursor, so the adapter no longer holds data the loader has
        // released.
        workOrderCursorAdapter.changeCursor(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_refresh -> {
                // Shows the spinner at once, before the sync requests below are handled.
                showLoadingState()
                syncHelper.requestUser(ServerRequestType.FULL_SYNC, userSession)
                syncHelper.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, userSession)
                true
            }
            R.id.menu_workorders_display_all -> {
                // Only the preference changes here, set to the opposite of the item's current
                // check. onPrepareOptionsMenu later checks the item again from the preference.
                userPrefs.workOrderDisplayAllUsers = !item.isChecked
                true
            }
            R.id.menu_workorders_display_closed -> {
                userPrefs.displayClosed = !item.isChecked
                true
            }
            R.id.menu_workorders_display_today -> {
                item.isChecked = true
                viewDate = ViewDate.TODAY
                loaderManager.restartLoader(CALENDAR_LOADER, null, this)
                true
            }
            R.id.menu_workorders_display_date -> {
                // The filter changes only when the dialog's confirm button is pressed, so viewDate
                // is left alone here.
                showDatePickerDialog()
                true
            }
            R.id.menu_workorders_display_all_days -> {
                // Unlike the date choice, TODAY and ALL_DAYS set the check and reload at once.
                item.isChecked = true
                viewDate = ViewDate.ALL_DAYS
                loaderManager.restartLoader(CALENDAR_LOADER, null, this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregisters exactly what onResume registered, so the helpers never act while the
        // fragment is paused; the view filter is also written to shared preferences.
        contentResolver.unregisterContentObserver(contentObserver)
        userPrefs.removeChangeListener(userPrefsListener)
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(syncStatusReceiver)
        saveViewPrefs()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Forces the work order menu visible and offers display-all only to users who may add work
        // orders.
        menu.findItem(R.id.menu_workorders).apply {
            isVisible = true
        }

        menu.findItem(R.id.menu_workorders_display_all).apply {
            isChecked = userPrefs.workOrderDisplayAllUsers
            isVisible = canAddWorkOrders
        }

        menu.findItem(R.id.menu_workorders_display_closed).apply {
            isChecked = userPrefs.displayClosed
        }
    }

    override fun onResume() {
        super.onResume()
        // An incremental sync is also requested on every resume.
        syncHelper.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, userSession)
        // Watches the job site and user tables but not their descendant URIs. Both registrations
        // use one observer, which onPause removes with a single call.
        contentResolver.registerContentObserver(VtContract.JobsiteTable.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(VtContract.UserTable.getUri(), false, contentObserver)
        userPrefs.addChangeListener(userPrefsListener)
        // Sets the indicator before the receiver is registered, so a sync already running shows
        // without waiting for its next broadcast.
        updateSyncState()

        val intentFilter = IntentFilter().apply {
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT")
        }

        // Local broadcasts stay within the app process; the filter admits the start, completion,
        // cancellation and timeout of sync requests.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(syncStatusReceiver, intentFilter)

    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putString("com.solnonia.hvat.workorder.VIEW_DATE", viewDate.name)
        // chosenDate is saved as an ISO date string, which LocalDate's string constructor parses
        // back in onCreate.
        savedInstanceState.putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString())
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // changeCursor closes any previous cursor and redraws the rows from the new one.
        workOrderCursorAdapter.changeCursor(data)
    }

    private fun openEditWorkOrder(workOrder: WorkOrder) {
        val intent = Intent(requireActivity(), AddOrEditWorkOrderActivity::class.java)
        // The workOrderId extra carries the record's id; startAddWorkOrderActivity sends none.
        intent.putExtra("workOrderId", workOrder.id)
        requireActivity().startActivity(intent)
    }

    private fun saveViewPrefs() {
        // Private preferences file; apply() writes in the background without blocking onPause.
        appContext.getSharedPreferences("com.solnonia.hvat.workorder.WORKORDER_PREFS", Context.MODE_PRIVATE)
                .edit()
                .apply {
                    putString("com.solnonia.hvat.workorder.VIEW_DATE", viewDate.name)
                    putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString())
                    apply()
                }
    }

    private fun openCheckIn(workOrder: WorkOrder) {
        val checkInIntent = Intent(requireActivity(), CheckInActivity::class.java)
        checkInIntent.putExtra("workOrderId", workOrder.id)
        requireActivity().startActivity(checkInIntent)
    }

    /**
     * Delete work order confirmation dialog fragment.
     */
    class DeleteWorkOrderDialog : BaseDialogFragment() {

        /**
         * Taken in onCreate, which runs before the positive button can be pressed.
         */
        private lateinit var syncHelper: SyncRequestManager

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            syncHelper = appComponent.syncHelper
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // newInstance always sets arguments; a dialog created without it fails here.
            val arguments = arguments ?: throw IllegalArgumentException("Arguments required")
            return AlertDialog.Builder(activity)
                    .setTitle("Work Order Not Complete")
                    .setMessage("Are you sure you want to delete this work order?")
                    .setPositiveButton("OK", WorkOrderDialogClickListener(arguments))
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                    .create()
        }

        internal fun deleteWorkOrder(workOrder: WorkOrder) {
            // Deletion is soft: the record is only marked DELETING and saved, then a sync is
            // requested. The list query excludes DELETING rows, so the next load drops it from the
            // list.
            workOrder.restState = RestState.DELETING
            appComponent.workOrderDbHelper.update2(workOrder)
            syncHelper.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, userSession)
        }

        private inner class WorkOrderDialogClickListener internal constructor(args: Bundle) : DialogInterface.OnClickListener {

            private val workOrder: WorkOrder

            init {
                // Reads the WorkOrder that newInstance stored under the same key.
                workOrder = args.getSerializable("workOrder") as WorkOrder
            }

            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                deleteWorkOrder(workOrder)
            }
        }

        companion object {
            fun newInstance(workOrder: WorkOrder): DeleteWorkOrderDialog {
                val bundle = Bundle()
                bundle.putSerializable("workOrder", workOrder)
                val fragment = DeleteWorkOrderDialog()
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    /**
     * ALL_DAYS leaves out the date range in onCreateLoader; TODAY and CHOOSE_DATE differ only in
     * which day's record gives the range.
     */
    private enum class ViewDate {
        ALL_DAYS, TODAY, CHOOSE_DATE
    }

    companion object {
        /**
         * Static accessors give other classes access to this fragment's private views, menu and
         * permission state.
         */
        @JvmStatic fun showLoadingIndicator(fragment: WorkOrderListFragment) = fragment.showLoadingState()
        @JvmStatic fun showEmptyIndicator(fragment: WorkOrderListFragment) = fragment.showEmptyState()
        @JvmStatic fun getSelectedDateView(fragment: WorkOrderListFragment): TextView? = fragment.selectedDateView
        @JvmStatic fun getUserUtils(fragment: WorkOrderListFragment): UserPermissionChecker = fragment.userUtils
        @JvmStatic fun setCanAddWorkOrders(fragment: WorkOrderListFragment, canAdd: Boolean) { fragment.canAddWorkOrders = canAdd }
        @JvmStatic fun isCanAddWorkOrders(fragment: WorkOrderListFragment): Boolean = fragment.canAddWorkOrders
        @JvmStatic fun getAddNewWorkOrderButton(fragment: WorkOrderListFragment): Button = fragment.addNewWorkOrder
        @JvmStatic fun getOptionsMenuOrNull(fragment: WorkOrderListFragment): Menu? = fragment.optionsMenu
        /**
         * Needs onCreateOptionsMenu to have run first; otherwise the !! throws.
         */
        @JvmStatic fun getOptionsMenu(fragment: WorkOrderListFragment): Menu = fragment.optionsMenu!!
        /**
         * The one loader id that onCreateLoader accepts.
         */
        const val CALENDAR_LOADER = 1
        private const val DIALOG_TAG = "deleteWOD"

        /**
         * Sets an empty bundle as arguments; this fragment reads no arguments of its own.
         */
        fun newInstance(): WorkOrderListFragment {
            val bundle = Bundle()
            val fragment = WorkOrderListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
