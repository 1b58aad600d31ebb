/*
 * Shows the current user's recorded request data metrics inside an editable start and end time
 * window, and can export that window. The window comes from the fragment arguments. Tapping a date
 * or time label opens a picker that reports back to this fragment, and its callback changes
 * startDate or endDate and restarts the single cursor loader. onCreateLoader builds the query from
 * the current window, and each loaded cursor is swapped into DataUsageCursorAdapter, which turns
 * every row into a list item through the provider. onPause writes the window back into the
 * arguments so that a recreated view starts from it.
 */
package com.solnonia.vtlib.preferences

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.R
import app.dialogs.DatePickerFragment
import com.solnonia.drivertraq.dialogs.TimePickerFragment
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider
import com.solnonia.vtlib.util.BaseVtFragment

import org.joda.time.DateTime

/**
 * onCreateLoader handles only this id and throws for any other.
 */
private const val LOADER_ID_DATA_USAGE = 0
/**
 * Argument keys that hold epoch milliseconds; newInstance and onPause write them, and onCreateView
 * reads them.
 */
private const val ARG_START_TIME = "startTime"
private const val ARG_END_TIME = "endTime"

class DataUsageReviewFragment : BaseVtFragment(), DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, LoaderManager.LoaderCallbacks<Cursor> {

    private lateinit var adapter: CursorAdapter
    private lateinit var tvStartDate: TextView
    private lateinit var tvEndDate: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndTime: TextView
    private lateinit var requestDataMetricDbHelper: RequestDataMetricProvider

    /**
     * The start and end date labels share one picker callback, so each click listener sets this
     * flag just before showing the dialog to tell onDateSet which bound to change.
     */
    private var isStartDateEdit: Boolean = false
    /**
     * Same role as isStartDateEdit, but for the two time labels and onTimeSet.
     */
    private var isStartTimeEdit: Boolean = false

    /**
     * Set in onCreateView, so the picker callbacks and onCreateLoader depend on that method having
     * run first.
     */
    private lateinit var startDate: DateTime
    private lateinit var endDate: DateTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestDataMetricDbHelper = appComponent.requestDataMetricDbHelper
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dateTime = DateTime.now()
        // A null arguments bundle throws here. The defaults below apply only when a key is
        // missing, and they span the current local day, from 00:00:00.000 through 23:59:59.999.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        val defaultStartTime = dateTime.withTime(0, 0, 0, 0).millis
        startDate = DateTime(args.getLong(ARG_START_TIME, defaultStartTime))

        val defaultEndTime = dateTime.withTime(23, 59, 59, 999).millis
        endDate = DateTime(args.getLong(ARG_END_TIME, defaultEndTime))

        val root = inflater.inflate(R.layout.fragment_data_usage_review, container, false)
        root.findViewById<Button>(R.id.bt_export).setOnClickListener {
            ExportDataUsageFragment.newInstance(startDate, endDate)
                    .show(requireFragmentManager(), null)
        }

        tvStartDate = root.findViewById(R.id.tv_start_date)
        tvStartDate.text = startDate.toString("EEE, MMM dd, yyyy")
        tvStartDate.setOnClickListener {
            isStartDateEdit = true
            val dialog = DatePickerFragment.newInstance(startDate.millis)
            // The target fragment is how the dialog's result reaches onDateSet.
            dialog.setTargetFragment(this, -1)
            dialog.show(requireFragmentManager(), null)
        }

        tvEndDate = root.findViewById(R.id.tv_end_date)
        tvEndDate.text = endDate.toString("EEE, MMM dd, yyyy")
        tvEndDate.setOnClickListener {
            isStartDateEdit = false
            val dialog = DatePickerFragment.newInstance(endDate.millis)
            dialog.setTargetFragment(this, -1)
            dialog.show(requireFragmentManager(), null)
        }

        tvStartTime = root.findViewById(R.id.tv_start_time)
        tvStartTime.text = startDate.toString("h:mm a")
        tvStartTime.setOnClickListener {
            isStartTimeEdit = true
            val dialog = TimePickerFragment.newInstance(null, startDate.hourOfDay, startDate.minuteOfHour)
            dialog.setTargetFragment(this, -1)
            dialog.show(requireFragmentManager(), null)
        }

        tvEndTime = root.findViewById(R.id.tv_end_time)
        tvEndTime.text = endDate.toString("h:mm a")
        tvEndTime.setOnClickListener {
            isStartTimeEdit = false
            val dialog = TimePickerFragment.newInstance(null, endDate.hourOfDay, endDate.minuteOfHour)
            dialog.setTargetFragment(this, -1)
            dialog.show(requireFragmentManager(), null)
        }

        val lvDataUsage = root.findViewById<ListView>(R.id.lv_data_usage)
        adapter = DataUsageCursorAdapter(requireContext(), null, requestDataMetricDbHelper)
        lvDataUsage.setAdapter(adapter)

        // onCreateLoader reads startDate, endDate and adapter, so this call must come after they
        // are set. initLoader reuses an existing loader with this id instead of creating a new
        // one.
        loaderManager.initLoader(LOADER_ID_DATA_USAGE, null, this)

        return root
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        if (isStartDateEdit) {
            // DatePicker months start at 0 and Joda months start at 1, so a picked month of 0
            // becomes January (1). withDate keeps the current time of day.
            startDate = startDate.withDate(year, month + 1, dayOfMonth)
            tvStartDate.text = startDate.toString("EEE, MMM dd, yyyy")
        } else {
            endDate = endDate.withDate(year, month + 1, dayOfMonth)
            tvEndDate.text = endDate.toString("EEE, MMM dd, yyyy")
        }
        // restartLoader drops the old query and calls onCreateLoader again with the updated
        // window.
        loaderManager.restartLoader(LOADER_ID_DATA_USAGE, null, this)
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (isStartTimeEdit) {
            // Seconds and milliseconds are reset to zero. For example, picking 23:59 as the end
            // makes the bound 23:59:00.000 rather than the default 23:59:59.999.
            startDate = startDate.withTime(hourOfDay, minute, 0, 0)
            tvStartTime.text = startDate.toString("h:mm a")
        } else {
            endDate = endDate.withTime(hourOfDay, minute, 0, 0)
            tvEndTime.text = endDate.toString("h:mm a")
        }
        loaderManager.restartLoader(LOADER_ID_DATA_USAGE, null, this)
    }

    /**
     * Called when the loader's data becomes invalid; clearing the cursor keeps the list from
     * reading it afterwards.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        adapter.changeCursor(null)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            LOADER_ID_DATA_USAGE -> {
                val startTime = startDate.millis.toString()
                val endTime = endDate.millis.toString()
                // Only rows lying wholly inside the window match: start_timestamp must be at or
                // after the start bound, and end_timestamp at or before the end bound. Bounds are
                // passed as decimal millisecond strings; with a start of 1000 and an end of 5000,
                // a row from 900 to 2000 is excluded.
                val selection = String.format("%s >= ? AND %s <= ? AND %s = ?", "start_timestamp", "end_timestamp", "user")
                val selectionArgs = arrayOf(startTime, endTime, username)
                CursorLoader(requireContext(), VtContract.RequestDataMetricTable.getUri(), null, selection, selectionArgs, null)
            }
            else -> throw IllegalArgumentException("No loader found for Id: " + id)
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(cursor)
    }

    override fun onPause() {
        super.onPause()
        // Changing the existing arguments bundle, rather than saved instance state, is what lets
        // onCreateView reload the edited window.
        val args = arguments
        if (args != null) {
            args.putLong(ARG_START_TIME, startDate.millis)
            args.putLong(ARG_END_TIME, endDate.millis)
        }
    }

    /**
     * autoRequery is off, so the list only refreshes when the loader delivers a new cursor.
     */
    class DataUsageCursorAdapter(context: Context, cursor: Cursor?, private val dbHelper: RequestDataMetricProvider) : CursorAdapter(context, cursor, /*autoRequery*/false) {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder: Holder
            if (view.tag == null) {
                holder = Holder(view)
            } else {
                holder = view.tag as Holder
            }
            // The provider turns the cursor's current row into a metric object; the cursor is
            // already at the row for this view.
            val metric = dbHelper.fromCursor(cursor)

            holder.tvStartTime.text = metric.startTime.toString("MM-dd-yyyy hh:mm:ss a")
            holder.tvEndTime.text = metric.endTime.toString("MM-dd-yyyy hh:mm:ss a")
            holder.tvRequestLength.text = metric.requestLength.toString()
            // Shows the compressed response length, then the full response length, as "compressed
            // / full".
            holder.tvResponseLength.text = String.format("%s / %s", metric.compressedResponseLength, metric.responseLength)
            holder.tvUrl.text = metric.url
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return inflater.inflate(R.layout.list_row_data_usage, parent, false)
        }

        private class Holder(row: View) {
            internal val tvStartTime: TextView = row.findViewById(R.id.tv_start_time)
            internal val tvEndTime: TextView = row.findViewById(R.id.tv_end_time)
            internal val tvRequestLength: TextView = row.findViewById(R.id.tv_request_length)
            internal val tvResponseLength: TextView = row.findViewById(R.id.tv_response_length)
            internal val tvUrl: TextView = row.findViewById(R.id.tv_url)
        }
    }

    companion object {
        /**
         * The default window is the current local day, from its first millisecond to its last.
         */
        fun newInstance(): DataUsageReviewFragment {
            val time = DateTime.now()
            val bundle = Bundle()
            bundle.putLong(ARG_START_TIME, time.withTime(0, 0, 0, 0).millis)
            bundle.putLong(ARG_END_TIME, time.withTime(23, 59, 59, 999).millis)
            val fragment = DataUsageReviewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
