/*
 * Lists malfunction or data diagnostic records that have no end timestamp in an alert dialog,
 * loading them through a CursorLoader and binding each row with MfAdapter, whose row button hands
 * the record to ClearMalfunctionClickListener. Clears run off the main thread: a single clear
 * comes back through onActivityResult and runs ClearOneAndSyncTask, while Clear all runs
 * ClearAndSyncTask over every adapter row, with clearing and progressDialog keeping the progress
 * display in step across pause and resume. Whenever the loader delivers an empty cursor, the
 * notification is cancelled and the dialog dismissed, and onDismiss then finishes the host
 * activity.
 */
package com.solnonia.vtlib.compliance_tests

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.common.core.R
import app.dialogs.ProgressDialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A dialog that lists the uncleared malfunctions or data diagnostics so the user can clear them,
 * one at a time or all together. Each clear triggers an incremental sync.
 */
class MalfunctionListDialog : BaseDialogFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Found by tag or created in onActivityCreated; it is null before that, hence the safe calls.
     */
    internal var progressDialog: ProgressDialogFragment? = null
    internal lateinit var adapter: CursorAdapter
    internal lateinit var malfunctionDbHelper: EldMalfunctionDao
    private lateinit var emptyView: TextView
    /**
     * Read from the arguments in onCreate; only the diagnostics query filters on it.
     */
    private var assetId = 0L
    /**
     * Stays true from the start of Clear all until it is reset through setClearing.
     */
    internal var clearing = false
    /**
     * Chooses the loader, the title, the notification id and whether Clear all is offered; false
     * means the data diagnostics list.
     */
    internal var isMalfunction = false
    /**
     * Intent extra under which ClearOneAndSyncTask reads the EldMalfunction to clear.
     */
    internal val malfunctionExtraKey = "malfunction_to_clear"

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment was built without arguments, so create it through newInstance.
        val arguments = this.arguments ?: throw IllegalArgumentException("Arguments are required.")
        assetId = arguments.getLong("asset_id")
        isMalfunction = arguments.getBoolean("is_malfunction")
        // Only the diagnostics list switches off the unread alert on creation.
        if (!isMalfunction) MalfunctionNotifier().setUnreadAlert(userSession, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set on attach so it is ready before the loader delivers rows to bindView.
        malfunctionDbHelper = appComponent.eldMalfunctionDbHelper
        // Retaining the instance keeps clearing, progressDialog and the adapter across activity
        // recreation.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater

        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.dialog_malfunction_clear_list, null)
        val loaderId: Int

        if (isMalfunction) {
            loaderId = MALFUNCTIONS_LOADER
        } else {
            loaderId = DIAGNOSTICS_LOADER
        }
        adapter = MfAdapter(requireContext(), null)
        emptyView = view.findViewById(android.R.id.empty)
        val list = view.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        // The loader id picked above decides which query onCreateLoader builds.
        loaderManager.initLoader(loaderId, null, this)

        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
        builder.setTitle(getString(if (isMalfunction) R.string.malfunctions else R.string.data_diagnostics))
        builder.setView(view)
        builder.setNegativeButton(android.R.string.cancel, null)
        // Only diagnostics get Clear all; malfunctions are cleared one row at a time.
        if (!isMalfunction) {
            builder.setNeutralButton(R.string.clear_all, null)
        }
        return builder.create()
    }

    @SuppressLint("CheckResult")
    private fun clearAllMalfunctions() {
        // Set before the progress shows so that onResume can show it again if the fragment is
        // paused mid-clear.
        clearing = true
        progressDialog?.showProgress(requireFragmentManager())
        // ClearAndSyncTask runs on an IO thread, and its result reaches
        // ClearMalfunctionResultConsumer on the main thread.
        Flowable.fromCallable(ClearAndSyncTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClearMalfunctionResultConsumer(this))
    }

    /**
     * Cancels the malfunction or diagnostic notification.
     */
    private fun cancelNotification() {
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Picks one of two fixed ids by list type; this is called from onLoadFinished once the
        // list is empty.
        val notificationId = if (isMalfunction)
            13387
        else
            13381
        manager.cancel(notificationId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reuses a progress fragment already registered under this tag, so a recreated activity
        // does not get a second one.
        progressDialog = requireFragmentManager().findFragmentByTag("ProgressDialog") as ProgressDialogFragment?
        if (progressDialog == null) {
            progressDialog = (ProgressDialogFragment.Companion).newInstance("", "Clearing all diagnostics", false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results with any other request code, or with a result code other than RESULT_OK, are
        // ignored.
        if (requestCode == REQUEST_CLEAR_ONE) {
            if (resultCode == Activity.RESULT_OK) {
                // No consumer is subscribed and no progress is shown here; any change to the list
                // arrives only through the loader.
                Flowable.fromCallable(ClearOneAndSyncTask(this,intent))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }
        } else if (requestCode == REQUEST_CLEAR_ALL) {
            if (resultCode == Activity.RESULT_OK) {
                clearAllMalfunctions()
            }
        }
    }

    /**
     * Builds one of two queries on the malfunction table, chosen by the id from onCreateDialog;
     * any other id throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = when (id) {
        MALFUNCTIONS_LOADER -> {
            // Matches malfunction rows of the seven Mal types that are not being deleted and have
            // no end timestamp, for any user or asset.
            val whereClauses = arrayOf(
                "event_type in ('" +
                        EventType.MalPower + "','" +
                        EventType.MalSync + "','" +
                        EventType.MalTime + "','" +
                        EventType.MalPos + "','" +
                        EventType.MalRecord + "','" +
                        EventType.MalTransfer + "','" +
                        EventType.MalOther + "')",
                "rest_state!=?",
                "end_timestamp IS NULL"
            )
            // Binds the single ? in rest_state!=?, so the joined selection reads event_type in
            // (...) and rest_state!=? and end_timestamp IS NULL, sorted newest begin timestamp
            // first.
            val whereArgs = arrayOf(RestState.DELETING.name)
            CursorLoader(
                appContext, VtContract.EldMalfunctionTable.accessor.uri, null,
                TextUtils.join(" and ", whereClauses), whereArgs, "begin_timestamp DESC"
            )
        }
        DIAGNOSTICS_LOADER -> {
            // Diagnostics are also narrowed to the asset and to userServerId, except
            // DiagUnidentified rows, which match for any user.
            val whereClauses = arrayOf(
                "event_type in ('" +
                        EventType.DiagPower + "','" +
                        EventType.DiagSync + "','" +
                        EventType.DiagMissing + "','" +
                        EventType.DiagTransfer + "','" +
                        EventType.DiagUnidentified + "','" +
                        EventType.DiagOther + "')",
                "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')",
                "asset_id==?",
                "rest_state!=?",
                "end_timestamp IS NULL"
            )
            // The order must follow the three ? placeholders: user id, then asset id, then rest
            // state.
            val whereArgs = arrayOf(userServerId.toString(), assetId.toString(), RestState.DELETING.name)
            CursorLoader(
                appContext, VtContract.EldMalfunctionTable.accessor.uri, null,
                TextUtils.join(" and ", whereClauses), whereArgs, "begin_timestamp DESC"
            )
        }
        else -> throw IllegalArgumentException("No loader found for Id: " + id)
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown on
        // recreation from delivering a dismiss to onDismiss, which would finish the activity.
        if (dialog != null && retainInstance)
            dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing the dialog by any route also finishes the host activity.
        activity?.finish()
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        adapter.changeCursor(cursor)
        emptyView.visibility = if (adapter.count > 0) View.GONE else View.VISIBLE
        // An empty result, including the first load, cancels the notification and dismisses the
        // dialog, and through onDismiss this finishes the activity.
        if (adapter.isEmpty) {
            cancelNotification()
            dialog?.dismiss()
        }
    }

    /**
     * Detaches the cursor from the adapter when the loader is reset, so the list shows no rows
     * until the next load.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) = adapter.changeCursor(null)

    override fun onPause() {
        super.onPause()
        // Hides the progress while paused; onResume shows it again while clearing is still true.
        progressDialog?.dismissProgress()
    }

    override fun onResume() {
        super.onResume()
        if (clearing) progressDialog?.showProgress(requireFragmentManager())
    }

    override fun onStart() {
        super.onStart()

        // setup listeners to avoid dismissing the dialog upon clicking the button
        (dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_NEUTRAL)
            .setOnClickListener(ClearAllClickListener(this))
    }

    /**
     * Shows each malfunction or diagnostic with its code, date, time and description.
     */
    inner class MfAdapter internal constructor(context: Context, cursor: Cursor?) : CursorAdapter(context, cursor, 0) {
        /**
         * Exposes the outer fragment as a plain Java field; ClearMalfunctionClickListener receives
         * this adapter, not the dialog.
         */
        @JvmField val dialog = this@MalfunctionListDialog

        private val inflater = LayoutInflater.from(context)
        /**
         * Alternated by row position: position 0 takes the even background, 1 the odd one, and 4
         * the even one again.
         */
        private val rowBackgrounds = intArrayOf(R.drawable.list_view_even_row, R.drawable.list_view_odd_row)

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
            inflater.inflate(R.layout.list_row_malfunction_clear_list, parent, false)

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder = if (view.tag == null) Holder(view) else view.tag as Holder
            view.setBackgroundResource(rowBackgrounds[cursor.position % 2])

            // Each bind builds a model from the row the cursor is positioned on.
            val malfunction = malfunctionDbHelper.fromCursor(cursor)
            holder.codeView.text = malfunction.eventType.malDiagCode.toString()
            val dtm = malfunction.beginTimestamp.toLocalDate()
            holder.dateView.text = TimeFormatter.instance.formatDayOfWeekMmDdYy(dtm)
            holder.timeView.text = TimeFormatter.instance.formatTimeWithSeconds(
                malfunction.beginTimestamp,
                DateFormat.is24HourFormat(appContext)
            )
            // Starts from the event type's description, looked up by resource name, with the plain
            // description passed as the fallback.
            var description = VehicleBusHelper.getStringResourceByName(
                appContext,
                malfunction.eventType.descriptionResourceName,
                malfunction.eventType.description
            )

            // For missing-data and sync diagnostics, show the description of the linked driver history
            val driverHistoryUuid = malfunction.driverHistoryUuid
            if ((malfunction.eventType == EventType.DiagMissing || malfunction.eventType == EventType.DiagSync)
                && driverHistoryUuid != null
            ) {
                // Only the first history entry's event type supplies the description; an empty
                // list keeps the diagnostic's own description.
                val driverHistoryList = hosAlg.getHistoryByUuid(driverHistoryUuid)
                if (driverHistoryList.size > 0) {
                    val historyType = driverHistoryList[0].getEventType()
                    description = VehicleBusHelper.getStringResourceByName(
                        appContext, historyType.descriptionResourceName, historyType.description
                    )
                }
            }
            holder.descriptionView.text = description
            // The listener is replaced on every bind because list rows are recycled across
            // records.
            holder.actionButton.setOnClickListener(
                ClearMalfunctionClickListener(
                    this,
                    malfunction
                )
            )
        }

        private inner class Holder(v: View) {
            val codeView: TextView = v.findViewById(R.id.mf_code)
            val dateView: TextView = v.findViewById(R.id.mf_date)
            val timeView: TextView = v.findViewById(R.id.mf_time)
            val descriptionView: TextView = v.findViewById(R.id.mf_description)
            val actionButton: Button = v.findViewById(R.id.mf_action)
        }
    }

    companion object {

        /**
         * Loader ids passed to initLoader and matched in onCreateLoader.
         */
        private val MALFUNCTIONS_LOADER = 1
        private val DIAGNOSTICS_LOADER = 2
        /**
         * Request codes matched in onActivityResult; they share values with the loader ids but are
         * used separately.
         */
        internal val REQUEST_CLEAR_ONE = 1
        internal val REQUEST_CLEAR_ALL = 2

        /** Accessors of the Java listeners and consumers of this dialog. */
        @JvmStatic fun getMalfunctionExtraKey(dialog: MalfunctionListDialog) = dialog.malfunctionExtraKey
        @JvmStatic fun isMalfunction(dialog: MalfunctionListDialog) = dialog.isMalfunction
        /**
         * The request code accessors ignore the dialog argument and return the companion
         * constants.
         */
        @JvmStatic fun getRequestClearOne(dialog: MalfunctionListDialog) = REQUEST_CLEAR_ONE
        @JvmStatic fun getRequestClearAll(dialog: MalfunctionListDialog) = REQUEST_CLEAR_ALL
        @JvmStatic fun getProgressDialog(dialog: MalfunctionListDialog) = dialog.progressDialog
        /**
         * Resetting to false stops onResume from showing the progress again.
         */
        @JvmStatic fun setClearing(dialog: MalfunctionListDialog, clearing: Boolean) {
            dialog.clearing = clearing
        }

        /**
         * Supplies the two arguments that onCreate requires, under the same keys it reads them
         * from.
         */
        fun newInstance(
            assetId: Long,
            isMalfunction: Boolean
        ): MalfunctionListDialog {
            val df = MalfunctionListDialog()
            val b = Bundle()
            b.putLong("asset_id", assetId)
            b.putBoolean("is_malfunction", isMalfunction)
            df.arguments = b
            return df
        }
    }
}
