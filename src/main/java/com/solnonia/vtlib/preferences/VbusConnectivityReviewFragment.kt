/*
 * Shows, for one chosen day, the user's periods with connection status DISCONNECTED, plus their
 * total time. The click listener moves editDate by one day, never past today, and then calls
 * updateUI. updateUI restarts the loader, and onCreateLoader queries the rows that overlap the
 * window from hosAlg.getDaily(editDate). onLoadFinished adds up those periods clipped to the
 * calendar day, shows the total and gives the cursor to the adapter, which clips each row again as
 * it binds. editDate is the shared state: it is saved in onSaveInstanceState and restored in
 * onCreateView.
 */
package com.solnonia.vtlib.preferences

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.meltaza.DebouncedClickListener
import com.solnonia.vtlib.R

import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.TimeFormatter

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.format.PeriodFormatterBuilder

class VbusConnectivityReviewFragment : BaseVtFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private val DATE = "DATE"

    private val LOADER_ID = 1
    /**
     * Positions in PROJECTION: begin_timestamp is index 2 and end_timestamp is index 3. If
     * PROJECTION is reordered, these must change with it.
     */
    private val BEGIN_TIMESTAMP_IDX = 2
    private val END_TIMESTAMP_IDX = 3

    private val PROJECTION = arrayOf(
            "_id",
            "connection_status",
            "begin_timestamp",
            "end_timestamp"
    )

    /**
     * The day on screen. The loader query, the adapter and the total all read it.
     */
    private var editDate: LocalDate = LocalDate.now()
    private lateinit var durationTV: TextView
    private lateinit var editLogDateTV: TextView
    private lateinit var rightArrowIB: ImageButton
    private lateinit var adapter: DeviceManagerConnectionStatusCursorAdapter

    private inner class DeviceManagerConnectionStatusCursorAdapter(context: Context, cursor: Cursor?) :
            CursorAdapter(context, cursor, 0) {

        /**
         * Row backgrounds alternate by cursor position: row 0 gets the even drawable and row 1 the
         * odd one.
         */
        private val rowBackgrounds = intArrayOf(R.drawable.list_view_even_row, R.drawable.list_view_odd_row)

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return LayoutInflater.from(context).inflate(R.layout.list_row_vbus_connection_status, parent, false)
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val is24TimeStamp = DateFormat.is24HourFormat(context)
            val holder = view.getTag() as Holder? ?: Holder(view)

            view.setBackgroundResource(rowBackgrounds[cursor.position % 2])

            // A period that began before the day's signedDate is shown as starting at signedDate.
            var beginDate = DateTime(cursor.getLong(BEGIN_TIMESTAMP_IDX))

            val daily = hosAlg.getDaily(editDate)
            if (beginDate < daily.signedDate) {
                beginDate = daily.signedDate
            }

            var endDate: DateTime? = if (cursor.isNull(END_TIMESTAMP_IDX)) {
                null
            } else {
                DateTime(cursor.getLong(END_TIMESTAMP_IDX))
            }

            // One millisecond short of 24 hours after the clipped begin. For example, a begin of
            // 08:00 gives 07:59:59.999 the next day.
            val dayEnd = beginDate.plusDays(1).minus(1)

            // An end later than dayEnd is cut back to it. A null end stays null, so the end column
            // is blank and the duration runs until now.
            if (endDate != null && endDate > dayEnd) {
                endDate = dayEnd
            }

            // An open interval (no end yet) runs until now
            val duration = Duration(beginDate, endDate ?: DateTime.now())

            holder.beginDate.text = TimeFormatter.instance.formatTimeWithSeconds(beginDate, is24TimeStamp)
            holder.endDate.text = if (endDate == null) "" else TimeFormatter.instance.formatTimeWithSeconds(endDate, is24TimeStamp)
            holder.duration.text = TimeFormatter.instance.formatDurationHms(duration, true)
        }

        private inner class Holder(v: View) {
            internal var beginDate: TextView = v.findViewById(R.id.tv_begin_date)
            internal var endDate: TextView = v.findViewById(R.id.tv_end_date)
            internal var duration: TextView = v.findViewById(R.id.viewLogDurationTv)
        }
    }

    private val singleClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                // Going back has no lower limit.
                R.id.viewLogLeftArrowIB -> editDate = editDate.minusDays(1)
                R.id.viewLogRightArrowIB -> {
                    editDate = editDate.plusDays(1)
                    // Going forward is clamped, so editDate never becomes later than today.
                    if (editDate.compareTo(LocalDate.now()) > 0) editDate = LocalDate.now()
                }
            }
            // Any click reloads the data and the header, even one on an unmatched id.
            updateUI()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only LOADER_ID is supported; any other id throws.
        if (id != LOADER_ID) throw IllegalArgumentException("No loader found for Id: $id")

        // Matches disconnected rows for this user that began before signedTime and either ended at
        // or after signedDate or are still open. In other words, the period overlaps that window.
        val sel = arrayOf(
                "connection_status = ?",
                "begin_timestamp < ?",
                "(end_timestamp >= ? OR end_timestamp IS NULL)",
                "user_id = ?")

        val daily = hosAlg.getDaily(editDate)
        val startDate = daily.signedDate.millis.toString()
        val beforeTime = daily.signedTime.millis.toString()

        // The order must match the ? placeholders once the conditions are joined with " and ":
        // status, then beforeTime, then startDate, then user id.
        val selArgs = arrayOf(
                ConnectionStatus.DISCONNECTED.name,
                beforeTime,
                startDate,
                userServerId.toString())

        // Rows are sorted by begin_timestamp ascending.
        return CursorLoader(requireContext(),
                VtContract.DeviceManagerConnectionStatusTable.getUri(),
                PROJECTION,
                TextUtils.join(" and ", sel),
                selArgs,
                "begin_timestamp")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads back the ISO date string written by onSaveInstanceState.
        val date = savedInstanceState?.getString(DATE)
        // A null date yields today's date
        editDate = LocalDate(date)

        val view = inflater.inflate(R.layout.fragment_vbus_connectivity_review, container, false)

        durationTV = view.findViewById(R.id.viewLogDurationTv)

        // The adapter starts with no cursor; onLoadFinished supplies one.
        adapter = DeviceManagerConnectionStatusCursorAdapter(requireContext(), null)
        val list = view.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        editLogDateTV = view.findViewById(R.id.viewLogDateTV)
        view.findViewById<View>(R.id.viewLogLeftArrowIB).setOnClickListener(singleClickListener)
        rightArrowIB = view.findViewById(R.id.viewLogRightArrowIB)
        rightArrowIB.setOnClickListener(singleClickListener)

        // updateUI below restarts this loader right away, so the first query also runs with the
        // restored editDate.
        loaderManager.initLoader(LOADER_ID, Bundle(), this)

        updateUI()
        return view
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Detaches the adapter from the cursor once the loader's data is reset.
        adapter.changeCursor(null)
    }

    private fun updateUI() {
        // Restarting the loader makes onCreateLoader build its query from the current editDate.
        loaderManager.restartLoader(LOADER_ID, Bundle(), this)

        editLogDateTV.text = TimeFormatter.instance.formatDayOfWeekMmDdYy(editDate)
        // The forward arrow is disabled while today is shown.
        rightArrowIB.isEnabled = !editDate.isEqual(LocalDate.now())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(DATE, editDate.toString())
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        var duration = Duration.millis(0)

        // The calendar-day bounds of editDate in the default time zone. endOfDay is 23:59:59.999.
        val startOfDay = editDate.toDateTimeAtStartOfDay()
        val endOfDay = editDate.plusDays(1).toDateTimeAtStartOfDay().minus(1)

        // Sum disconnected intervals, clipped to the edited day
        cursor.moveToPosition(-1)
        // Example: a row from 22:00 the previous day to 01:30 is clipped to 00:00–01:30 and adds
        // 90 minutes. A row with no end counts until now.
        while (cursor.moveToNext()) {
            var dt1 = DateTime(cursor.getLong(BEGIN_TIMESTAMP_IDX))
            if (dt1 < startOfDay) dt1 = startOfDay

            var dt2: DateTime? = if (cursor.isNull(END_TIMESTAMP_IDX)) {
                null
            } else {
                DateTime(cursor.getLong(END_TIMESTAMP_IDX))
            }

            if (dt2 != null && dt2 > endOfDay) dt2 = endOfDay

            dt2 = dt2 ?: DateTime.now()

            duration = duration.plus(Duration(dt1, dt2))
        }

        // Hours are always printed, followed by " and " and the minutes. Seconds are dropped. For
        // example, a 90-minute total prints as "1 hour and 30 minutes".
        val durationFormatter = PeriodFormatterBuilder()
                .printZeroAlways()
                .appendHours()
                .appendSuffix(" hour", " hours")
                .appendSeparator(" and ")
                .printZeroRarelyLast()
                .appendMinutes()
                .appendSuffix(" minute", " minutes")
                .toFormatter()

        durationTV.text = "Total Time Disconnected: ".plus(durationFormatter.print(duration.toPeriod()))
        // The summing loop leaves the cursor past its end, so it is moved back to the first row
        // before the adapter gets it.
        cursor.moveToFirst()
        // swapCursor replaces the adapter's cursor without closing the old one.
        adapter.swapCursor(cursor)
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): VbusConnectivityReviewFragment {
            val frag = VbusConnectivityReviewFragment()
            frag.arguments = Bundle()
            return frag
        }
    }
}
