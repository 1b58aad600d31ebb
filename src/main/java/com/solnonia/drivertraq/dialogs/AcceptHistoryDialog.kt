/*
 * A dialog fragment that loads one driver history record by id and shows its values so the user
 * can accept it, reject it, or just view it. onCreate takes its helpers from appComponent, then
 * onCreateDialog reads the arguments, loads the record, fills the changes column and adds one
 * extra section chosen by who owns the record and where it came from. The section is vehicle
 * details, the original values, or a co-driver. onStart attaches the real button listeners once
 * the dialog exists, and those listeners read this fragment's state through the companion
 * accessors. Build it with newInstance, because onCreateDialog throws when arguments are missing.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.R
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper
import org.joda.time.DateTime
import java.util.Locale

class AcceptHistoryDialog : BaseDialogFragment() {
    /**
     * Each value holds the title string resource. onCreateDialog also lowercases that title and
     * puts its first word into the confirmation message.
     */
    enum class ChangeType(val dialogTitleResId: Int) {
        ACCEPT(R.string.es_dialog_accept_title),
        REJECT(R.string.es_dialog_reject_title),
        VIEW(R.string.es_dialog_view_title),
    }

    /**
     * Put in front of the exception messages thrown from onCreateDialog.
     */
    private val tag: String = AcceptHistoryDialog::class.java.simpleName

    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var driverHistoryDbHelper: DriverHistoryDao
    private lateinit var changeType: ChangeType
    private lateinit var requestedHistory: IDriverHistory
    /**
     * Set from the system 12/24-hour setting in onCreateDialog before any helper that formats a
     * time is called.
     */
    private var is24HourFormat: Boolean = false
    private var debugMode: Boolean = false
    /**
     * Can be null when no asset matches the record's assetId, and it is passed that way to every
     * adjustAssetOdometer call.
     */
    private var asset: IAsset? = null
    private lateinit var equipmentUtil: EquipmentUtil
    /**
     * Assigned in onCreateDialog. onCancel and the confirm listener read it through
     * getNoteEditText.
     */
    private lateinit var noteEditText: EditText
    private lateinit var userUtils: UserPermissionChecker
    private lateinit var inputValidationTv: TextView
    /**
     * Last sync id of the unidentified-driver session, or -1 when there is no such session. A
     * record whose userId equals this value gets the vehicle-details section.
     */
    private var userId: Long = 0

    /**
     * When the note field is shown, the soft keyboard is toggled before the cancel goes on to the
     * base class.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (noteEditText.visibility == View.VISIBLE) {
            val imm = appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
        super.onCancel(dialog)
    }

    /**
     * Runs before onCreateDialog in the fragment lifecycle, so devicePrefs and
     * driverHistoryDbHelper are ready when the dialog is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePrefs
        driverHistoryDbHelper = appComponent.driverHistoryDbHelper
        equipmentUtil = appComponent.equipmentUtil
        debugMode = devicePrefs.isDebugMode
        userUtils = appComponent.userUtils
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = devicePrefs.themeResId
        // Inflated through a ContextThemeWrapper with the theme from device preferences. The root
        // is null because AlertDialog hosts the view itself.
        val inflater = LayoutInflater.from(ContextThemeWrapper(activity, theme))
        val view = inflater.inflate(R.layout.dialog_accept_history, null)
        val bundle = arguments

        // newInstance always sets arguments. A fragment built any other way fails here.
        if (bundle == null) {
            throw IllegalArgumentException("$tag ${"Arguments are required"}")
        }

        // A missing key falls back to VIEW, but a stored name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        changeType = ChangeType.valueOf(bundle.getString("changeType", ChangeType.VIEW.name)!!)
        is24HourFormat = DateFormat.is24HourFormat(appContext)
        val historyId = bundle.getLong("historyId")
        // If no record has this id the dialog is not built at all, so the code below can treat
        // requestedHistory as present.
        requestedHistory = driverHistoryDbHelper.findById(historyId)
            ?: throw RuntimeException("$tag requestedHistory")

        asset = equipmentUtil.getAssetById(requestedHistory.assetId)
        val origin = requestedHistory.recordOrigin
        val units = userPrefs.odometerUnits
        inputValidationTv = view.findViewById(R.id.input_validation)
        val eventFromChangesTv = view.findViewById<TextView>(R.id.eventFromChangesTV)
        val eventNoteChangesTv = view.findViewById<TextView>(R.id.eventNoteChangesTV)
        val eventOdometerChangesTv = view.findViewById<TextView>(R.id.eventOdometerChangesTV)
        val eventReasonChangesTv = view.findViewById<TextView>(R.id.eventReasonChangesTV)
        val eventStartTimeChangesTv = view.findViewById<TextView>(R.id.eventStartTimeChangesTV)
        val eventTypeChangesTv = view.findViewById<TextView>(R.id.eventTypeChangesTV)
        val actionMessageTv = view.findViewById<TextView>(R.id.actionMessageTV)
        noteEditText = view.findViewById(R.id.noteET)

        userId = appState.unidentifiedDriverSession?.userPreferenceUtil?.getLastSyncId() ?: -1L

        // The branches are checked in order, so a record owned by the unidentified-driver id gets
        // vehicle details even when its origin is EditRequest or Driver. At most one extra section
        // is filled in.
        val eventFromLabel = when {
            userId == this.requestedHistory.userId -> {
                showVehicleDetails(view)
                getString(R.string.unidentified)
            }
            origin == RecordOrigin.EditRequest -> {
                showOriginalValues(view)
                getString(R.string.personnel)
            }
            origin == RecordOrigin.Driver -> {
                showCoDriver(view)
                getString(R.string.co_driver)
            }
            else -> origin.label
        }

        eventFromChangesTv.text = eventFromLabel
        eventNoteChangesTv.text = requestedHistory.note

        // Stored odometers are in kilometers. The value is adjusted for the asset, converted to
        // the user's unit and then rounded, so 1234.6 shows as 1235 followed by the unit label.
        val odometer = VehicleBusHelper.convertOdometer(
            OdometerCalculator.instance.adjustAssetOdometer(requestedHistory.odometer, asset),
            OdometerUnits.KILOMETERS,
            units
        )
        val eventType = requestedHistory.eventType
        val eventTypeString = VehicleBusHelper.getStringResourceByName(appContext, eventType.labelResourceName, eventType.label)
        // Locale.US keeps the digits in plain ASCII whatever the device locale is.
        eventOdometerChangesTv.text = String.format(Locale.US, "%d %s", Math.round(odometer), units.label)
        eventReasonChangesTv.text = requestedHistory.reason
        eventStartTimeChangesTv.text = TimeFormatter.instance.formatDateTimeLong(requestedHistory.startTime, is24HourFormat)
        eventTypeChangesTv.text = eventTypeString
        val actionMessage = appContext.getString(R.string.es_confirmation_message)
        // Only the first word of the lowercased title goes into the message, so a title of "Accept
        // Request" passes "accept".
        val actionTitle = appContext.getString(changeType.dialogTitleResId).lowercase(Locale.getDefault())
        actionMessageTv.text = String.format(actionMessage, actionTitle.substringBefore(" "))

        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
        builder.setView(view)
        builder.setTitle(changeType.dialogTitleResId)
        // Passing a null listener only makes the button appear. onStart attaches the handler that
        // runs on click.
        builder.setNegativeButton(getString(R.string.cancel), null)

        // VIEW hides both the message and the note and adds no positive button. REJECT hides the
        // note only for a record that is already Active. ACCEPT keeps both visible.
        when (changeType) {
            ChangeType.VIEW -> {
                actionMessageTv.visibility = View.GONE
                noteEditText.visibility = View.GONE
            }
            ChangeType.REJECT -> {
                if (requestedHistory.recordStatus == RecordStatus.Active) {
                    noteEditText.visibility = View.GONE
                }
                // The listener set in onStart on the button view replaces AlertDialog's own
                // handler, which would otherwise dismiss the dialog on every click. Dismissal is
                // therefore left to that listener.
                builder.setPositiveButton(getString(R.string.yes), null)
            }
            else -> {
                builder.setPositiveButton(getString(R.string.yes), null)
            }
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        val alertDialog = dialog as AlertDialog
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        val positiveButton = alertDialog.getButton(-1)
        val negativeButton = alertDialog.getButton(-2)
        positiveButton.setOnClickListener(AcceptHistoryConfirmClickListener(this))
        negativeButton.setOnClickListener(CancelClickListener(this))
    }

    /**
     * Shows nothing unless both coDrivers and coDriverIds are non-empty. When there are several
     * co-drivers, only the first id's display name is shown.
     */
    private fun showCoDriver(view: View) {
        val coDriverList = requestedHistory.coDriverIds

        if (requestedHistory.coDrivers.isEmpty() || coDriverList.isEmpty()) {
            return
        }

        val coDriverNameTv = view.findViewById<TextView>(R.id.eventCoDriverNameTV)
        coDriverNameTv.text = userUtils.getUserDisplayName(coDriverList[0])

        val coDriverCl = view.findViewById<View>(R.id.eventCoDriverNameLL)
        coDriverCl.visibility = View.VISIBLE
    }

    private fun showOriginalValues(view: View) {
        val hosAlgorithm = hosAlg
        // The record compared against is the first active one that HistoryUtils finds after the
        // requested record. If none is found, the header and the original column stay hidden.
        val originalHistory = HistoryUtils.findFirstActiveAfter(hosAlgorithm, requestedHistory)

        if (originalHistory == null) {
            return
        }

        val eventFromOriginalTv = view.findViewById<TextView>(R.id.eventFromOriginalTV)
        val eventNoteOriginalTv = view.findViewById<TextView>(R.id.eventNoteOriginalTV)
        val eventOdometerOriginalTv = view.findViewById<TextView>(R.id.eventOdometerOriginalTV)
        val eventReasonOriginalTv = view.findViewById<TextView>(R.id.eventReasonOriginalTV)
        val eventStartTimeOriginalTv = view.findViewById<TextView>(R.id.eventStartTimeOriginalTV)
        val eventTypeOriginalTv = view.findViewById<TextView>(R.id.eventTypeOriginalTV)
        val units = userPrefs.odometerUnits
        val odometer = VehicleBusHelper.convertOdometer(
            OdometerCalculator.instance.adjustAssetOdometer(originalHistory.odometer, asset),
            OdometerUnits.KILOMETERS,
            units
        )

        val eventFrom = if (originalHistory.recordOrigin == RecordOrigin.EditRequest)
            "Personnel"
        else
            originalHistory.recordOrigin.label

        eventFromOriginalTv.text = eventFrom
        eventNoteOriginalTv.text = originalHistory.note
        eventOdometerOriginalTv.text = String.format("%s %s", Math.round(odometer).toString(), units.label)
        eventReasonOriginalTv.text = originalHistory.reason
        eventStartTimeOriginalTv.text = TimeFormatter.instance.formatDateTimeLong(originalHistory.startTime, is24HourFormat)
        eventTypeOriginalTv.text = originalHistory.eventType.label

        // Rows whose requested and original values are equal are shaded with odd_row, so the rows
        // left unshaded are the ones that changed.
        val colorRes = R.color.odd_row
        val odd = ContextCompat.getColor(appContext, colorRes)

        if (requestedHistory.recordOrigin == originalHistory.recordOrigin) {
            view.findViewById<View>(R.id.eventFromLL).setBackgroundColor(odd)
        }

        if (requestedHistory.note == originalHistory.note) {
            view.findViewById<View>(R.id.eventNoteLL).setBackgroundColor(odd)
        }

        // Raw kilometer values are compared, not the rounded text. Two odometers that both display
        // as 1235 but differ in the stored decimals leave the row unshaded.
        if (requestedHistory.odometer == originalHistory.odometer) {
            view.findViewById<View>(R.id.eventOdometerLL).setBackgroundColor(odd)
        }

        if (requestedHistory.reason == originalHistory.reason) {
            view.findViewById<View>(R.id.eventReasonLL).setBackgroundColor(odd)
        }

        // The full instants are compared, so two start times with the same clock minute on
        // different dates count as changed and the row is not shaded.
        if (requestedHistory.startTime.isEqual(originalHistory.startTime)) {
            view.findViewById<View>(R.id.eventStartTimeLL).setBackgroundColor(odd)
        }

        if (requestedHistory.eventType == originalHistory.eventType) {
            view.findViewById<View>(R.id.eventTypeLL).setBackgroundColor(odd)
        }

        // The header and the original column are made visible only on this path, after an original
        // record was found.
        view.findViewById<View>(R.id.eventHeaderLL).visibility = View.VISIBLE
        eventFromOriginalTv.visibility = View.VISIBLE
        eventNoteOriginalTv.visibility = View.VISIBLE
        eventOdometerOriginalTv.visibility = View.VISIBLE
        eventReasonOriginalTv.visibility = View.VISIBLE
        eventStartTimeOriginalTv.visibility = View.VISIBLE
        eventTypeOriginalTv.visibility = View.VISIBLE
    }

    /**
     * Replaces the odometer row with the end time, the from and to locations, the distance driven,
     * the VIN and the equipment name.
     */
    private fun showVehicleDetails(view: View) {
        val eventEndTimeTv = view.findViewById<TextView>(R.id.eventEndTimeTV)
        val eventLocationFromTv = view.findViewById<TextView>(R.id.eventLocationFromTV)
        val eventLocationToTv = view.findViewById<TextView>(R.id.eventLocationToTV)
        val eventVehicleMilesTv = view.findViewById<TextView>(R.id.eventVehicleMilesTV)
        val eventVinTv = view.findViewById<TextView>(R.id.eventVinTV)
        val eventEquipmentIdTv = view.findViewById<TextView>(R.id.eventEquipmentIdTV)

        var locationTo: String?
        var milesDriven: Double
        var lastValidEndTime: DateTime?
        eventLocationFromTv.text = requestedHistory.location

        val vin = requestedHistory.vin
        // A leading minus sign is stripped before display, so "-1ABC" shows as "1ABC".
        eventVinTv.text = if (vin.startsWith("-")) vin.substring(1) else vin

        val equipmentAsset = equipmentUtil.getAssetById(requestedHistory.assetId)
        eventEquipmentIdTv.text = equipmentAsset?.name
        // This assumes a user session exists, and the !! throws if it does not.
        val hosAlgorithm = appState.userSession!!.getHosAlgorithm()
        val allHistory = hosAlgorithm.getHistory()
        // Only active records starting after this record's start time qualify. When there is none,
        // the end time is now, the destination is the current location name and the distance runs
        // to the vehicle's last known odometer.
        val nextActiveIndex = HistoryUtils.findNextActiveIndex(allHistory, requestedHistory.startTime, true)

        val nextHistory = if (nextActiveIndex != null) {
            // The index was found in allHistory and is read back from a fresh getHistory() call.
            hosAlgorithm.getHistory()[nextActiveIndex]
        } else {
            null
        }

        if (nextHistory != null) {
            locationTo = nextHistory.location
            milesDriven = nextHistory.odometer
            lastValidEndTime = nextHistory.startTime
        } else {
            // Falls back to the asset's last known total odometer. If there is no asset status,
            // the record's own odometer is used, which gives a distance of 0.
            milesDriven = appState.getAssetStatus(requestedHistory.assetId)?.totalOdometerKm ?: requestedHistory.odometer
            lastValidEndTime = DateTime.now()
            locationTo = appState.locationState.formatLocation(userPrefs.locationFormat, userPrefs.odometerUnits)
        }

        eventEndTimeTv.text = TimeFormatter.instance.formatDateTimeLong(lastValidEndTime!!, is24HourFormat)
        eventLocationToTv.text = locationTo
        // Distance is the next active record's odometer, or the vehicle's last known one, minus
        // this record's, in kilometers, and it is always shown in miles whatever the user's unit
        // setting. For example, 1000.0 km to 1160.9 km is 160.9 km, about 100 mi before the asset
        // adjustment.
        val odometer = milesDriven - requestedHistory.odometer
        val driverMiles = VehicleBusHelper.convertOdometer(
            OdometerCalculator.instance.adjustAssetOdometer(odometer, asset),
            OdometerUnits.KILOMETERS,
            OdometerUnits.MILES
        )
        // Rounded to a whole number of miles, so 100.4 shows as 100.
        eventVehicleMilesTv.text = Math.round(driverMiles).toString()
        view.findViewById<View>(R.id.eventEndTimeLL).visibility = View.VISIBLE
        view.findViewById<View>(R.id.eventLocationFromLL).visibility = View.VISIBLE
        view.findViewById<View>(R.id.eventLocationToLL).visibility = View.VISIBLE
        view.findViewById<View>(R.id.eventVehicleMilesLL).visibility = View.VISIBLE
        view.findViewById<View>(R.id.eventVinLL).visibility = View.VISIBLE
        view.findViewById<View>(R.id.eventEquipmentIdLL).visibility = View.VISIBLE
        // The odometer row is hidden here because the distance row takes its place.
        view.findViewById<View>(R.id.eventOdometerLL).visibility = View.GONE
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        // Accessors the click listeners of this dialog use.
        fun getChangeType(d: AcceptHistoryDialog) = d.changeType
        fun isDebugMode(d: AcceptHistoryDialog) = d.debugMode
        fun getRequestedHistory(d: AcceptHistoryDialog) = d.requestedHistory
        fun getUserId(d: AcceptHistoryDialog) = d.userId
        fun getNoteEditText(d: AcceptHistoryDialog) = d.noteEditText
        fun getInputValidationTv(d: AcceptHistoryDialog) = d.inputValidationTv

        /**
         * A null changeType is stored as VIEW. The two keys must match the names onCreateDialog
         * reads.
         */
        fun newInstance(historyId: Long, changeType: ChangeType?): AcceptHistoryDialog {
           val bundle = Bundle().apply {
                putString("changeType", (changeType ?: ChangeType.VIEW).name)
                putLong("historyId", historyId)
            }
            return AcceptHistoryDialog().apply {
                arguments = bundle
            }
        }
    }
}
