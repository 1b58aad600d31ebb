/*
 * Lists the ELD malfunction and diagnostic records for one chosen day, one row per record. A
 * CursorLoader queries the malfunction content provider, and an inner CursorAdapter binds each row
 * into a ListView. The shown day, editDate, is shared state: the arrow buttons or the companion
 * accessors change it, and updateUI then rebuilds the query, the date label and the right arrow's
 * enabled state. onAttach must run before any row is bound, because bindView relies on the DAOs it
 * fetches.
 */
package com.solnonia.vtlib.services.service_malfunction

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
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
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.AssetProvider
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate

class MalfunctionReviewFragment : BaseVtFragment(), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The day being reviewed. It starts at today and is kept across recreation under DATE_KEY as
     * the LocalDate's ISO string.
     */
    private var editDate = LocalDate.now()
    private val LOADER_ID = 1
    private val DATE_KEY = "DATE"
    private lateinit var eldMalfunctionDbHelper: EldMalfunctionDao
    private lateinit var adapter: MonitorReviewCursorAdapter
    private lateinit var assetDbHelper: AssetProvider
    private lateinit var devicePreferences: VtDevicePreferences
    private val TAG = MalfunctionReviewFragment::class.java.simpleName
    private lateinit var editLogDateTV: TextView
    private lateinit var rightArrowIB: ImageButton

    // Moves the shown day back or forward and reloads the list
    private val clickListener = View.OnClickListener { v ->
        editDate = if (v.id == R.id.viewLogLeftArrowIB) editDate.minusDays(1) else editDate.plusDays(1)
        updateUI()
    }

    companion object {
        /**
         * The empty Bundle gives callers an arguments object to fill; nothing in this class reads
         * it.
         */
        fun newInstance() = MalfunctionReviewFragment().apply { arguments = Bundle() }

        /** Accessors of DateArrowClickListener. */
        @JvmStatic fun getEditDate(fragment: MalfunctionReviewFragment): LocalDate = fragment.editDate
        @JvmStatic fun setEditDate(fragment: MalfunctionReviewFragment, date: LocalDate) {
            fragment.editDate = date
        }
        /**
         * Only safe after onCreateView, since updateUI writes to the lateinit views and would
         * throw UninitializedPropertyAccessException before they exist.
         */
        @JvmStatic fun refreshUI(fragment: MalfunctionReviewFragment) = fragment.updateUI()
    }

    private fun updateUI() {
        // restartLoader drops the old query and calls onCreateLoader again, so the new editDate
        // reaches the selection; initLoader would keep the existing loader.
        loaderManager.restartLoader(LOADER_ID, null, this)
        editLogDateTV.text = TimeFormatter.instance.formatDayOfWeekMmDdYy(editDate)
        // Disabling the right arrow on today stops paging into future days; the left arrow has no
        // lower limit.
        rightArrowIB.isEnabled = !editDate.isEqual(LocalDate.now())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These DAOs are read later by bindView for every row.
        eldMalfunctionDbHelper = appComponent.eldMalfunctionDbHelper
        assetDbHelper = appComponent.assetDbHelper
        devicePreferences = appComponent.devicePrefs
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            LOADER_ID -> {
                // This value fills the asset_id placeholder. A null id is bound as the text
                // "null".
                val userId: Long? = appState.selectedAssetId
                // Unidentified driving diagnostics are listed whatever user they belong to
                val selection = arrayOf(
                    "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')",
                    "asset_id==?",
                    "begin_timestamp>=?",
                    "begin_timestamp<=?"
                )
                // The rows are bounded by the daily window from signedDate to signedTime,
                // inclusive at both ends on begin_timestamp. A record that began before the window
                // opened is not listed, even if it is still running.
                val daily = hosAlg.getDaily(editDate)
                val signedDate = daily.signedDate
                val ed = daily.signedTime
                // The order must match the placeholders: user, asset, window start, window end.
                val selectionArgs = arrayOf(
                    userServerId.toString(), userId.toString(),
                    signedDate.millis.toString(), ed.millis.toString()
                )
                // The clauses are joined with " and ", and rows come back in ascending
                // begin_timestamp order.
                return CursorLoader(
                    requireContext(),
                    VtContract.EldMalfunctionTable.getUri(), null, TextUtils.join(" and ", selection),
                    selectionArgs,
                    "begin_timestamp"
                )
            }
            else -> throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The saved date is restored before the first load so that the query uses it.
        savedInstanceState?.getString(DATE_KEY)?.let {
            editDate = LocalDate(it)
        }
        val v = inflater.inflate(R.layout.fragment_malfunction_review, container, false)
        // The adapter starts empty and receives its cursor in onLoadFinished.
        adapter = MonitorReviewCursorAdapter(requireContext(), null)
        val lv = v.findViewById<View>(R.id.list) as ListView
        lv.adapter = adapter
        editLogDateTV = v.findViewById(R.id.viewLogDateTV)
        v.findViewById<View>(R.id.viewLogLeftArrowIB).setOnClickListener(clickListener)
        rightArrowIB = v.findViewById(R.id.viewLogRightArrowIB)
        rightArrowIB.setOnClickListener(clickListener)
        loaderManager.initLoader(LOADER_ID, null, this)
        // updateUI restarts the loader that initLoader just created, so the first query is built
        // with the restored date.
        updateUI()
        return v
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releasing the cursor when the loader resets keeps the list from reading a cursor the
        // loader is about to close.
        adapter.changeCursor(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(DATE_KEY, editDate.toString())
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // changeCursor swaps in the new result and closes the previous cursor.
        adapter.changeCursor(data)
    }

    private inner class MonitorReviewCursorAdapter(context: Context, cursor: Cursor?) :
        CursorAdapter(context, cursor, 0) {
        /**
         * Rows alternate by position parity: position 3 gives 3 % 2 = 1, the odd-row drawable.
         */
        private val rowColors = intArrayOf(
            R.drawable.list_view_even_row,
            R.drawable.list_view_odd_row
        )

        private inner class Holder(v: View) {
            val eventTypeView: TextView = v.findViewById(R.id.tv_event_type)
            val assetIdView: TextView = v.findViewById(R.id.tv_asset_id)
            val userIdView: TextView = v.findViewById(R.id.tv_user_id)
            val startTimeView: TextView = v.findViewById(R.id.tv_start_time)
            val endTimeView: TextView = v.findViewById(R.id.tv_end_time)
            val durationView: TextView = v.findViewById(R.id.viewLogDurationTv)

        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return LayoutInflater.from(context)
                .inflate(R.layout.list_row_malfunciton_review, parent, false)
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val is24Hr = android.text.format.DateFormat.is24HourFormat(context)
            val holder: Holder
            // A Holder stored in the view's tag is reused; otherwise the row's views are looked up
            // again.
            if (view.tag == null) {
                holder = Holder(view)
            } else {
                holder = view.tag as Holder
            }

            view.setBackgroundResource(rowColors[cursor.position % 2])
            val eldMlfunc = eldMalfunctionDbHelper.fromCursor(cursor)
            // The daily window is recomputed for each row bound.
            val signedTime = hosAlg.getDaily(editDate).signedDate
            val endTime = eldMlfunc.endTimestamp
            // This is one millisecond before the next day starts. For a signedDate at 00:00 on the
            // 5th, it gives 23:59:59.999 on the 5th.
            val midnight = signedTime.plusDays(1).minus(1)
            // An open record with no end is measured up to now, so its duration grows each time
            // the row is rebound.
            val duration = Duration(eldMlfunc.beginTimestamp, endTime ?: DateTime.now())
            holder.eventTypeView.text = VehicleBusHelper.getStringResourceByName(
                context,
                eldMlfunc.eventType.labelResourceName,
                eldMlfunc.eventType.label
            )
            val asset = assetDbHelper.findById(eldMlfunc.vehicleAssetId)
            // A record whose vehicle asset cannot be found stops the bind with
            // ObjectNotFoundException.
            if (asset == null) {
                throw ObjectNotFoundException(TAG + " asset")
            }
            holder.assetIdView.text = asset.serverId.toString()
            holder.userIdView.text = eldMlfunc.userServerId.toString()
            val startTime = TimeFormatter.instance.formatTimeWithSeconds(
                eldMlfunc.beginTimestamp, is24Hr
            )

            holder.startTimeView.text = startTime
            // The end time is blank while a record is open. It shows the full date when the record
            // ends after the day, for example at 00:10 on the 6th. Otherwise it shows the time
            // only.
            val endTimeStr = when {
                endTime == null -> ""
                    endTime > midnight -> TimeFormatter.instance.formatDateTime(
                        "MM/dd/yy hh:mm:ss a", "MM/dd/yy HH:mm:ss", endTime, is24Hr
                    )
                else -> TimeFormatter.instance.formatTimeWithSeconds(endTime, is24Hr)
            }
            holder.endTimeView.text = endTimeStr
            // The duration is shown as hours, minutes and seconds.
            holder.durationView.text = TimeFormatter.instance.formatDurationHms(duration)
        }
    }
}
