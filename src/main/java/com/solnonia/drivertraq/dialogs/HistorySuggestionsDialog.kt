/*
 * Shows pending driver history suggestions in a list, where each row has its own accept and reject
 * buttons. onAttach collects the content resolver, device preferences and history DAO first,
 * because onCreateDialog needs them to build the adapter, wire up the list and load the
 * suggestions. If nothing loads, the dialog dismisses itself at once. A content observer listens
 * on the driver history table only between onResume and onPause. The adapter's selected position
 * is saved and restored across recreation, and onConfirm uses it to open the accept dialog for
 * that row's record id.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import common.mobile.lib.R
import app.dialogs.AlertDialogFragment
import app.dialogs.ErrorDialogFragment
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import app.core.ui.adapter.ArrayAdapterBase
import org.joda.time.DateTime

/**
 * Dialog fragment which shows a list of suggested history transitions which can be accepted or rejected.
 */
class HistorySuggestionsDialog : BaseDialogFragment(), AlertDialogFragment.Listener {

    /**
     * Backs the suggestion list. selectedPosition starts at the restored value, which is -1 when
     * nothing was saved, and changes only through setSelectedPosition.
     */
    inner class HistorySuggestionAdapter(
            context: Context, resource: Int,
            historySuggestions: List<IDriverHistory>,
            private var selectedPosition: Int,
            private val inflater: LayoutInflater) :
            ArrayAdapterBase<IDriverHistory>(context, resource, historySuggestions) {

        /**
         * Gives code that holds only the adapter, such as the row listeners built with this
         * adapter, a way to reach the outer dialog.
         */
        val dialog: HistorySuggestionsDialog get() = this@HistorySuggestionsDialog

        /**
         * Container class for views in a row
         */
        private inner class ViewHolder(row: View) {
            /**
             * Each view is looked up once per inflated row and kept in the row's tag, so recycled
             * rows skip findViewById.
             */
            val acceptButton: Button = row.findViewById(R.id.listViewAcceptBtn)
            val rejectButton: Button = row.findViewById(R.id.listViewRejectBtn)
            val dateView: TextView = row.findViewById(R.id.listViewDateTV)
            val eventTypeView: TextView = row.findViewById(R.id.listViewEventTypeTV)
            val fromView: TextView = row.findViewById(R.id.listViewFromTV)
            val rowNumView: TextView = row.findViewById(R.id.listViewRowNumTV)
            val startTimeView: TextView = row.findViewById(R.id.listViewStartTimeTV)
        }

        /**
         * Row ids are the history record ids, and onConfirm passes them on to AcceptHistoryDialog.
         */
        override fun getItemId(position: Int): Long {
            val driverHistory = getItem(position)
            return driverHistory.id
        }

        fun getSelectedPosition(): Int = selectedPosition

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row when there is one and inflates a new row only when
            // convertView is null.
            val row = convertView ?: inflater.inflate(R.layout.dialog_view_history_suggestions_list_row, parent, false)
            val holder = row.tag as ViewHolder? ?: ViewHolder(row)

            // A new row needs its holder stored in the tag so later rebinds can reuse it; writing
            // it again on a recycled row changes nothing.
            row.tag = holder

            val suggestionForRow = getItem(position)
            // The 12/24-hour setting is read on every bind, so a change to it shows the next time
            // a row is drawn.
            val is24HourFormat = DateFormat.is24HourFormat(appContext)

            // The event type's label is resolved by its resource name, and the plain label is
            // passed in as well.
            val eventTypeLabel = VehicleBusHelper.getStringResourceByName(appContext, suggestionForRow.eventType.labelResourceName, suggestionForRow.eventType.label)

            holder.dateView.text = suggestionForRow.dateTime.toString("MMM dd, yyyy")
            holder.eventTypeView.text = eventTypeLabel
            holder.startTimeView.text = TimeFormatter.instance.formatTime(suggestionForRow.dateTime, is24HourFormat)
            // Row numbers are one-based, so position 0 shows "1".
            holder.rowNumView.text = "${position + 1}"

            // The unidentified driver session may be missing, in which case no row shows as
            // "Unidentified".
            val vtAppState = appState.unidentifiedDriverSession

            // The branches are checked in order, so a record whose userId equals the unidentified
            // session's last sync id shows "Unidentified" even when its origin is EditRequest or
            // Driver.
            val fromText = when {
                vtAppState?.userPreferenceUtil?.getLastSyncId() == suggestionForRow.userId -> "Unidentified"
                suggestionForRow.origin == RecordOrigin.EditRequest -> "Personnel"
                suggestionForRow.origin == RecordOrigin.Driver -> "Co-Driver"
                else -> suggestionForRow.origin.label
            }

            holder.fromView.text = fromText

            // New listeners are made on every bind, so a recycled row's buttons act on its current
            // position and record, not an earlier one.
            holder.acceptButton.setOnClickListener(AcceptSuggestionClickListener(this, position, suggestionForRow))
            holder.rejectButton.setOnClickListener(RejectSuggestionClickListener(this, position, suggestionForRow))

            // Row backgrounds alternate: positions 0, 2, 4 get the even drawable and 1, 3, 5 get
            // the odd one.
            row.setBackgroundResource(when {
                position % 2 == 0 -> R.drawable.list_view_even_row
                else -> R.drawable.list_view_odd_row
            })

            return row
        }
    }

    /**
     * Bundle key under which the adapter's selected position is saved and restored.
     */
    private val argLastSelectedPosition = "ARG_LAST_SELECTED_POSITION"
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var resolver: ContentResolver
    private lateinit var historySuggestionsAdapter: HistorySuggestionAdapter

    // Content observer
    private val contentObserver = HistorySuggestionsObserver(this, Handler())

    /**
     * Called on dismissal with the dialog and a flag telling whether any suggestions were still in
     * the adapter.
     */
    private var dismissListener: ((DialogInterface?, Boolean) -> Unit)? = null

    private lateinit var driverHistoryDbHelper: DriverHistoryDao

    override fun onAttach(context: Context) {
        super.onAttach(context)

        resolver = appContext.contentResolver
        devicePrefs = appComponent.devicePrefs
        driverHistoryDbHelper = appComponent.driverHistoryDbHelper
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themeResId = devicePrefs.getThemeResId()
        val layoutInflater = LayoutInflater.from(ContextThemeWrapper(activity, themeResId))
        val dialogView = layoutInflater.inflate(R.layout.dialog_view_history_suggestions, null)
        // Without saved state the position falls back to -1, meaning no row is selected.
        val lastSelectedPos: Int = (savedInstanceState?.getInt(argLastSelectedPosition, -1) ?: -1)

        // The adapter starts empty and is filled by loadSuggestions just below.
        historySuggestionsAdapter = HistorySuggestionAdapter(requireContext(), 0, mutableListOf(), lastSelectedPos, layoutInflater)

        dialogView.findViewById<ListView>(android.R.id.list).apply {
            adapter = historySuggestionsAdapter
            // The list shows the android.R.id.empty view whenever the adapter has no rows.
            emptyView = dialogView.findViewById(android.R.id.empty)
            onItemClickListener = SuggestionItemClickListener(this@HistorySuggestionsDialog)
        }

        // This runs before the AlertDialog exists, so an empty result calls dismiss() while the
        // dialog is still being created.
        loadSuggestions()

        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
        builder.setView(dialogView)
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null)

        return builder.create()
    }

    /**
     * Loads the history transition suggestions into our list adapter
     */
    private fun loadSuggestions() {
        // The fetch window covers the current cycle, counting today. For example, with a cycle day
        // count of 8 and a signed date of the 10th, the earliest date is the 10th minus 7 days,
        // which is the 3rd.
        val dailyAtNow = hosAlg.getDailyAt(DateTime.now())
        val cycleDayCount = DriverDailyUtil.getCycleDayCount(dailyAtNow, userPrefs.getCountry())
        val earliestDateToFetch = dailyAtNow.signedDate.minusDays(cycleDayCount - 1)

        // Clearing first keeps repeated loads from adding the same records twice.
        historySuggestionsAdapter.clear()

        // We query the history db for driver indicated revisions
        historySuggestionsAdapter.addAll(
                driverHistoryDbHelper.getInactiveChangeRequested(userServerId))

        // We must also query the suggestions indicated by other drivers
        val carrierId = appState.selectedAssetId
        // Records suggested by other drivers are queried only when an asset is selected. When
        // there is no unidentified session, -1L is passed as its sync id.
        if (carrierId != null) {
            historySuggestionsAdapter.addAll(
                    driverHistoryDbHelper.getDrivingRecords(carrierId,
                            appState.unidentifiedDriverSession?.userPreferenceUtil?.getLastSyncId() ?: -1L,
                            userPrefs.getLastSyncId(),
                            earliestDateToFetch))
        }

        // An empty result dismisses the dialog, so the dismiss listener receives false.
        if (historySuggestionsAdapter.isEmpty) {
            dismiss()
        } else {
            historySuggestionsAdapter.notifyDataSetChanged()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The flag is true only if suggestions were still listed when the dialog closed.
        dismissListener?.invoke(dialog, !historySuggestionsAdapter.isEmpty)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so history table changes are observed only
        // while the dialog is resumed.
        resolver.unregisterContentObserver(contentObserver)
    }

    /**
     * Opens the accept flow for the row at the adapter's selected position, so that position has
     * to point at an existing row.
     */
    override fun onConfirm(fragment: DialogFragment) {
        val clickPosition = historySuggestionsAdapter.getSelectedPosition()
        val clickId = historySuggestionsAdapter.getItemId(clickPosition)

        AcceptHistoryDialog.newInstance(clickId, AcceptHistoryDialog.ChangeType.ACCEPT)
                .show(requireFragmentManager(), "EditSuggestionAccept")
    }

    override fun onDismissed(fragment: DialogFragment) {
        super.onDismissed(fragment)
    }

    override fun onResume() {
        super.onResume()
        resolver.registerContentObserver(VtContract.DriverHistoryTable.getUri(), false, contentObserver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored so that onCreateDialog can rebuild the adapter with the same selection.
        outState.putInt(argLastSelectedPosition, historySuggestionsAdapter.getSelectedPosition())
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setDismissListener(listener: ((DialogInterface?, Boolean) -> Unit)?) {
        dismissListener = listener
    }

    /**
     * Returns false and shows an error only when the user session is inactive, the record is
     * Driving, and it is later than the algorithm's first history entry. For example, an OnDuty
     * record, or a Driving record at or before that first entry, returns true.
     */
    private fun checkPrimaryDriver(record: IDriverHistory): Boolean {
        val firstHistory = hosAlgUpdateManager.hosAlgorithm.firstHistory

        // If you're not the driver, you can't indicate driving time
        return if (!userSession.isActive &&
                record.eventType == EventType.Driving &&
                record.dateTime > firstHistory.dateTime) {

            val errorDialog = ErrorDialogFragment.newInstance(getString(R.string.es_error_not_primary_driver))
            errorDialog.show(requireFragmentManager(), "ErrorNotPrimary")

            false
        } else {
            true
        }
    }

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun isHistoryAllowed(d: HistorySuggestionsDialog, record: IDriverHistory) = d.checkPrimaryDriver(record)
        @JvmStatic fun refreshSuggestions(d: HistorySuggestionsDialog) = d.loadSuggestions()
        @JvmStatic fun getHistoryAdapter(d: HistorySuggestionsDialog) = d.historySuggestionsAdapter

        /**
         * Creates the dialog with no arguments, because everything it needs comes from app
         * components and state.
         */
        fun newInstance() = HistorySuggestionsDialog()
    }
}
