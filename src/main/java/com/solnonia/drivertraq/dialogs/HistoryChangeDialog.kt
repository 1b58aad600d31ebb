/*
 * Lets a driver create a duty-status event for one log date or edit an existing one, and records
 * the result. onCreateDialog reads the arguments and fills the working fields, either from live
 * vehicle, location and preference state or from the stored history record, then binds every view.
 * The arrow buttons, the time picker and a self-rescheduling Handler tick all move `timestamp`;
 * updateDisplayedTimes then re-derives the arrow states, the duration and the shown time.
 * saveEvent checks the inputs, converts the odometer and branches to saveNewEvent or
 * saveModifiedEvent, then dismisses. Callbacks go to the explicit listener, then the target
 * fragment, then the activity, and Handler callbacks are cleared on dismiss and detach.
 */
package com.solnonia.drivertraq.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import app.IdRes
import app.LayoutRes
import app.StringRes
import app.StyleRes
import app.dialogs.AlertDialogFragment
import app.dialogs.ErrorDialogFragment
import app.driverhistory.DriverHistoryManager
import app.hos.event.RemovedExceptionsEvent
import app.eld.history.ClearPersonalUseEvent
import app.eld.history.ClearYardMovesEvent
import app.eld.history.ManualEvent
import app.eld.history.PersonalUseEvent
import app.eld.history.YardMovesEvent
import app.event.ConnectionStatusEvent
import app.event.VbusDataEvent
import app.request.ServerRequestType
import app.geo.StateLocator
import hos.rules.exemptions.DistanceUnits
import hos.rules.exemptions.FieldFormatter
import app.meltaza.EditReasonAdapter
import app.meltaza.EventTypeAdapter

import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.DriverHistory
import com.solnonia.vtlib.model.impl.EditReason
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper

import java.util.EnumSet
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Dialog that allows modifying an existing duty status event, or creating a new one. If the change type
 * argument is CREATE_NEW_EVENT, a new event is created. Otherwise, the event with the given history id
 * is modified.
 */
open class HistoryChangeDialog : BaseDialogFragment(), AdapterView.OnItemSelectedListener,
    CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {

    private lateinit var locationEt: EditText
    private lateinit var noteEt: EditText
    private lateinit var arrowLeftIb: Button
    private lateinit var arrowRightIb: Button
    private lateinit var eventTimeTV: TextView
    private lateinit var durationTV: TextView
    private lateinit var editReasonFieldWrapper: LinearLayout
    lateinit var reasonSpinner: Spinner
    private lateinit var historyChangeTitleTV: TextView
    /**
     * Assigned only on the modify path in onCreateDialog, so any read on the create path throws;
     * the members here that read it check changeType first.
     */
    private lateinit var history: IDriverHistory
    lateinit var historySpinner: Spinner
    private lateinit var personalUseCb: CheckBox
    private lateinit var yardMovesCb: CheckBox
    private lateinit var cancelBtn: Button
    private lateinit var positiveBtn: Button
    private lateinit var toggleActive: Button
    /**
     * Chosen from the arguments and never changed afterwards; it selects between the create and
     * modify branches of setup, display, save and checkbox visibility.
     */
    lateinit var changeType: ChangeType
    lateinit var eventType: EventType
    /**
     * Start time of the event being edited. The arrows, the time picker and the minute tick all
     * rewrite it, and updateDisplayedTimes must run after each change so the arrows and duration
     * match it.
     */
    lateinit var timestamp: DateTime
    private lateinit var location: String
    private lateinit var note: String
    private lateinit var editReasonAdapter: EditReasonAdapter
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var eldEventActions: DriverHistoryManager
    private lateinit var syncHelper: SyncRequestManager
    private lateinit var equipmentUtil: EquipmentUtil
    private lateinit var daily: IDriverDaily
    private lateinit var stateBoundariesUtil: StateLocator
    private lateinit var odometerEt: EditText
    /**
     * Mutable source list for the event-type spinner. onCreateDialog may drop Driving, and
     * updateEventTypeSpinner adds and removes entries in place before rebuilding the adapter, so
     * earlier changes carry over.
     */
    private val eventTypeValues =
        mutableListOf(EventType.OffDuty, EventType.Sleeper, EventType.Driving, EventType.OnDuty)
    /**
     * Log date the dialog works on. The arrows and the time picker keep `timestamp` tied to this
     * calendar date.
     */
    private lateinit var editDate: LocalDate
    private lateinit var odometerUnit: OdometerUnits
    private lateinit var driverDailyUtil: DriverDailyUtil
    private lateinit var latitudeTV: TextView
    private lateinit var longitudeTV: TextView
    /**
     * Earliest time allowed for the event: the daily's signed date. The left arrow is disabled at
     * or before it, and onTimeSet moves picked times that fall before it to the next day.
     */
    lateinit var logStartTime: DateTime
    /**
     * One millisecond before the daily's end of day (DateTime.minus(long) subtracts milliseconds).
     * Past it, the right arrow is disabled.
     */
    lateinit var logEndTime: DateTime
    private var isDriverEditingEnabled = true
    /**
     * Runs startTimeMinuteUpdateRunnable. removeCallbacks clears every pending post, so any manual
     * time change stops the live tick.
     */
    lateinit var handler: Handler
    private var listener: HistoryChangeDialogListener? = null
    private var eldPosReverseGeocodeSubscriber: Disposable? = null
    /**
     * Holds raw kilometres while the dialog is open. saveEvent replaces it with
     * OdometerCalculator.getOdometerDifference of the typed value just before the event is
     * written.
     */
    private var odometerKm = 0.0
    private var isPersonalUse = false
    private var isYardMoves = false
    private var isNonCmvException = false
    private var isDebuggingEnabled = false
    private var locationLoaded = false
    /**
     * True when the event is not at the live current time. It controls whether the edit-reason row
     * is shown and whether a reason is stored with a new event.
     */
    var driverEdited = false
    private var driverHistoryVehicle: IAsset? = null
    /**
     * End reference for the driving-span check in saveEvent: the opening timestamp when creating,
     * the record's end timestamp when modifying.
     */
    private var instant = DateTime.now()
    private var gpsSource = GpsSource.EITHER_DEVICE
    /**
     * NaN until onCreateDialog copies the live or stored coordinates. saveEvent sets both to the
     * invalid-coordinate marker when the location text was edited.
     */
    private var latitude = Double.NaN
    private var longitude = Double.NaN
    private var odometerSource = OdometerSource.Manual
    /**
     * Tick for a live new event. It moves one minute forward, zeroes the seconds, redraws and
     * posts itself again. Example: at 10:15:42, scheduleMinuteUpdate waits 18 s, then this sets
     * 10:16:00 and the next wait is 60 s.
     */
    private val startTimeMinuteUpdateRunnable: () -> Unit = {
        timestamp = timestamp.plusMinutes(1).withSecondOfMinute(0).withMillisOfSecond(0)
        updateDisplayedTimes()
        scheduleMinuteUpdate()
    }


    /**
     * True when a user session is active, or when modifying an event that starts before the HOS
     * algorithm's first history. updateEventTypeSpinner removes Driving from the choices when this
     * is false.
     */
    private val isEditRestricted: Boolean
        get() = userSession.isActive || (changeType == ChangeType.MODIFY_EXISTING_EVENT && history.eventTime < hosAlgUpdateManager.hosAlgorithm.firstHistory.eventTime)

    /**
     * Stops the live tick and steps back one minute. If the step leaves editDate's calendar day,
     * it wraps to 23:59 of editDate; otherwise seconds and millis are zeroed.
     */
    private val leftArrowClick = View.OnClickListener {
        removeCallbacks(handler)
        timestamp = timestamp.plusMinutes(-1)
        if (!timestamp.toLocalDate().isEqual(editDate)) {
            // LocalTime.now() only satisfies toDateTime; withTimeAtStartOfDay drops it and leaves
            // midnight of editDate. Example: 00:00 minus one minute gives the prior day, so this
            // becomes editDate 23:59.
            val localTime = editDate.toDateTime(LocalTime.now()).withTimeAtStartOfDay()
            timestamp = localTime.plusHours(23).plusMinutes(59)
        } else {
            timestamp =
                timestamp.withSecondOfMinute(0).withMillisOfSecond(0)
        }

        updateDisplayedTimes()
    }

    /**
     * Stops the tick and steps forward one minute. It clamps to the present instead of moving into
     * the future, and it wraps from past the end of editDate's calendar day back to its midnight.
     */
    private val rightArrowClick = View.OnClickListener {
        removeCallbacks(handler)
        timestamp = timestamp.plusMinutes(1)
        // Minute-of-day is compared only when the date is today. Passing the current minute resets
        // to now and restarts the tick, so the event follows the clock again.
        if (timestamp.minuteOfDay > DateTime.now().minuteOfDay && timestamp.toLocalDate() == LocalDate.now()) {
            timestamp = DateTime.now()
            scheduleMinuteUpdate()
        }
        // Example: editDate 23:59 plus one minute is 00:00 of the next day, which fails this check
        // and resets to midnight of editDate.
        if (!timestamp.toLocalDate().isEqual(editDate)) {
            val localTime = editDate.toDateTime(LocalTime.now()).withTimeAtStartOfDay()
            timestamp = localTime
        }
        updateDisplayedTimes()
    }

    /**
     * Used only on the create path when no event type was passed. It relies on isYardMoves, so
     * onCreateDialog assigns that flag before reading this.
     */
    private val defaultEventType: EventType
        get() = if (daily.isCertified && hosAlg.firstHistory.eventType == EventType.OffDuty) {
            EventType.Sleeper
        } else if (isYardMoves) {
            EventType.OnDuty
        } else {
            EventType.OffDuty
        }

    /**
     * Rebuilt on each read from the account's edit reasons, keeping only the enabled ones in their
     * original order.
     */
    private val editReasons: List<EditReason>
        get() {
            val list = arrayListOf<EditReason>()
            for (reason in acctPropUtils.editReasons) {
                if (reason.isEnabled) {
                    list.add(reason)
                }
            }
            return list
        }

    /**
     * Collects dependencies and the debug, odometer-unit settings. The fragment lifecycle runs
     * this before onCreateDialog, which reads devicePrefs, isDebuggingEnabled and odometerUnit.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        devicePrefs = appComponent.devicePrefs
        driverDailyUtil = appComponent.driverDailyUtil
        eldEventActions = DriverHistoryManager(userSession)
        equipmentUtil = appComponent.equipmentUtil
        isDebuggingEnabled = devicePrefs.isDebugMode
        odometerUnit = userPrefs.odometerUnits
        stateBoundariesUtil = appComponent.stateBoundariesUtil
        syncHelper = appComponent.syncHelper
    }

    /**
     * Cancelling by back or outside touch reports onCancelled through the same listener chain as
     * the Cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelDialog()
    }

    /**
     * Keeps personal use and yard moves mutually exclusive and forces the matching event type: Off
     * Duty for personal use, On Duty for yard moves. Unchecking only re-enables both boxes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val checkBoxId = buttonView.id

        // Reset to enabled state.  So if a checkbox had been disabled due to the other
        // being selected, and the selection is reverted, we will need to enable it again.
        yardMovesCb.isEnabled = true
        personalUseCb.isEnabled = true
        historySpinner.isEnabled = true

        if (checkBoxId == personalUseCb.id) {
            if (isChecked) {
                // Unchecking here re-enters this method for the other box, and that call
                // re-enables every box. The disable on the next line must therefore come after
                // this call, or it would be undone.
                yardMovesCb.isChecked = false
                yardMovesCb.isEnabled = false
                updateEventTypeSpinner(EventType.OffDuty)
            }
            // Runs on both check and uncheck, because the location string is formatted differently
            // for personal use.
            updateLocation()
        } else if (checkBoxId == yardMovesCb.id) {
            if (isChecked) {
                personalUseCb.isChecked = false
                personalUseCb.isEnabled = false
                updateEventTypeSpinner(EventType.OnDuty)
            }
        }
    }

    /**
     * Builds the whole dialog. It parses the arguments, fills state from live data or the stored
     * record, wires the views and listeners, then sets the title for the chosen mode.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val layoutInflater = activity.layoutInflater
        @SuppressLint("InflateParams") val content =
            layoutInflater.inflate(LayoutRes.dialog_drivertraq_history_change, null)
        // Instances must come from the companion factories; a fragment built without arguments
        // fails here.
        val args = arguments ?: throw IllegalArgumentException("Arguments required")
        // The date travels as a String, and newInstance stores "" for a null date. Blank maps to
        // the HOS algorithm's local date for now; anything else must parse as an ISO local date.
        val editDateStr = args.getSerializable(ARG_EDIT_DATE) as String?

        editDate = when {
            editDateStr.isNullOrBlank() -> hosAlg.getLocalDate(DateTime.now())
            else -> LocalDate.parse(editDateStr)
        }

        handler = Handler()
        changeType = args.getSerializable(ARG_CHANGE_TYPE) as ChangeType? ?: ChangeType.CREATE_NEW_EVENT
        daily = hosAlg.getDaily(editDate)
        // Both bounds come from the daily for editDate, so the daily must be fetched first.
        logStartTime = daily.signedDate
        logEndTime = daily.toEndOfDay().minus(1)

        locationEt = content.findViewById(IdRes.locationET)
        noteEt = content.findViewById(IdRes.noteET)
        arrowLeftIb = content.findViewById(IdRes.arrow_leftIB)
        arrowLeftIb.setOnClickListener(leftArrowClick)
        arrowRightIb = content.findViewById(IdRes.arrow_rightIB)
        arrowRightIb.setOnClickListener(rightArrowClick)
        durationTV = content.findViewById(IdRes.editOnGridDurationHandleTV)
        eventTimeTV = content.findViewById(IdRes.event_timeTV)
        eventTimeTV.setOnClickListener(ExceptActionListener(this))
        editReasonFieldWrapper = content.findViewById(IdRes.editReasonFieldWrapper)
        reasonSpinner = content.findViewById(IdRes.history_change_reasonSP)
        reasonSpinner.onItemSelectedListener = this
        historyChangeTitleTV = content.findViewById(IdRes.historyChangeTitle)
        historySpinner = content.findViewById(IdRes.history_changeSP)
        historySpinner.onItemSelectedListener = this
        personalUseCb = content.findViewById(IdRes.personalConveyanceCB)
        yardMovesCb = content.findViewById(IdRes.yardMoves)

        latitudeTV = content.findViewById(IdRes.latitudeET)
        longitudeTV = content.findViewById(IdRes.longitudeET)

        val distSinceLastGpsFixTextView = content.findViewById<TextView>(IdRes.distSinceLastGpsFixET)
        val latlonViewGroup = content.findViewById<LinearLayout>(IdRes.latlonLL)
        // Raw coordinates are shown only in debug mode; the rest of the code still reads and
        // writes them.
        latlonViewGroup.visibility = if (isDebuggingEnabled) VISIBLE else GONE

        var distanceLastGpsFixKm = 0.0

        val connectionStatusEvent =
            EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java)
        // When the account blocks driving while disconnected, a moving selected asset without a
        // CONNECTED status loses the Driving choice and the error text is shown.
        // updateEventTypeSpinner can still append Driving if it is the type requested.
        if (acctPropUtils.isDrivingBlockedWhenDisconnected) {
            val selectedAsset = appState.selectedAsset
            if (selectedAsset?.isMoving == true && connectionStatusEvent.connectionStatus != ConnectionStatus.CONNECTED) {
                eventTypeValues.remove(EventType.Driving)
                val errorTextView = content.findViewById<TextView>(IdRes.errorMessageTv)
                if (errorTextView != null) {
                    errorTextView.visibility = VISIBLE
                }
            }
        }

        val editReason: String
        if (changeType == ChangeType.CREATE_NEW_EVENT) {
            // New events start at the current clock time on editDate. If the clock is earlier than
            // the user's day start, the log day began on the previous calendar day, so the date
            // moves forward. Example: day start 04:00, now 02:30, editDate the 5th gives the 6th
            // at 02:30.
            val now = LocalTime.now()
            timestamp = editDate.toDateTime(now)
            if (now < userPrefs.dayStartTime) {
                timestamp = timestamp.plusDays(1)
            }
            instant = timestamp
            // Only a past log date counts as an edit at creation; onTimeSet recomputes this flag
            // later.
            driverEdited = editDate < LocalDate.now()
            driverHistoryVehicle = appState.selectedAsset
            isYardMoves = userPrefs.isYardMoves
            eventType = args.getSerializable(ARG_EVENT_TYPE) as EventType? ?: defaultEventType
            isNonCmvException = userPrefs.exceptions
                .contains(HosException.NotCmv)
            isPersonalUse = userPrefs.isPersonalUse

            // If the vehicle bus was started before, the odometer comes from the last sticky bus
            // data (0 when absent), sourced GPS for a synced asset and ECU otherwise. If not, the
            // asset status total is used as a manual reading.
            if (devicePrefs.isVbusPreviouslyStarted) {
                val clonedAsset = appState.selectedAsset
                odometerSource =
                    if (clonedAsset?.isSynced == true)
                        OdometerSource.GPS
                    else
                        OdometerSource.ECU

                val lastEcuData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

                odometerKm = lastEcuData.odometerKm ?: 0.0
            } else {
                odometerSource = OdometerSource.Manual
                odometerKm = appState.getAssetStatus()?.totalOdometerKm ?: 0.0
            }

            val locationState = appState.locationState
            gpsSource = locationState.gpsSource
            latitude = locationState.latitude
            longitude = locationState.longitude
            // In Canada, or for AOBRD when location is disabled, the location starts empty. A
            // reverse-geocode subscription then calls updateLocation on the main thread, and
            // onDetach disposes it.
            if (userPrefs.country == Country.Canada || appState.selectedAsset?.regulationMode == RegulationMode.AOBRD && acctPropUtils.isAobrdLocationDisabled) {
                location = ""
                eldPosReverseGeocodeSubscriber = locationState.getReverseGeocode(userPrefs.odometerUnits)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { rgcPair -> updateLocation() }
            } else {
                location = locationState.formatLocation(userPrefs.isPersonalUse, odometerUnit)
            }

            distanceLastGpsFixKm = locationState.distanceOffset
            // A reason saved before recreation is restored; on a fresh create the reason starts
            // blank.
            editReason = savedInstanceState?.getString(ARG_LAST_SELECTED_EDIT_REASON, "") ?: ""
            isDriverEditingEnabled =
                userPrefs.isDriverEditingAllowed && acctPropUtils.allowDriverEditing
            // Only new events follow the live clock; modified events keep their stored time.
            scheduleMinuteUpdate()
        } else {
            // The id must name an existing history, or the !! throws.
            history = hosAlg.getHistoryById(args.getLong(ARG_HISTORY_ID))!!
            instant = history.endTimestamp
            driverEdited = true
            driverHistoryVehicle = equipmentUtil.getAssetById(history.vehicleAssetId)
            eventType = history.eventType
            timestamp = history.eventTime
            odometerKm = history.odometerKm
            odometerSource = history.odometerSource
            gpsSource = history.gpsSource
            latitude = history.latitude
            longitude = history.longitude
            location = history.location
            distanceLastGpsFixKm = history.distanceLastGpsKm
            // The stored reason is used only when there is no saved state. A saved bundle always
            // wins, because onSaveInstanceState always writes the key.
            editReason = savedInstanceState?.getString(ARG_LAST_SELECTED_EDIT_REASON, "")
                ?: history.editReason
            noteEt.setText(history.note)
            isPersonalUse = history.isPersonalConveyance
            isYardMoves = history.isYardMoves
            // Automatically recorded driving is governed by its own preference; every other record
            // needs both the user and the account to allow driver editing.
            isDriverEditingEnabled =
                if (history.recordOrigin == RecordOrigin.Auto && history.eventType === EventType.Driving) {
                    userPrefs.isAutoDrivingEditAllowed
                } else {
                    userPrefs.isDriverEditingAllowed && acctPropUtils.allowDriverEditing
                }
        }

        // Coordinates are formatted with the personal-use flag from the opening state, not the
        // live checkbox.
        latitudeTV.text = FieldFormatter.formatCoordinate(latitude, isPersonalUse)
        longitudeTV.text = FieldFormatter.formatCoordinate(longitude, isPersonalUse)

        locationEt.setText(location)
        locationEt.addTextChangedListener(RemarkTextWatcher(this))

        odometerEt = content.findViewById(IdRes.odometerET)
        // Stored values are kilometres. The value is adjusted for the asset, converted to the
        // user's unit and rounded to a whole number for display, e.g. 12345.6 is shown as "12346".
        val origOdometerUnit = OdometerUnits.KILOMETERS
        val localDriverHistoryVehicle = driverHistoryVehicle
        val odometerValue = OdometerCalculator.instance.adjustAssetOdometer(odometerKm, localDriverHistoryVehicle)
        val convertedOdometerValue = VehicleBusHelper.convertOdometer(odometerValue, origOdometerUnit, odometerUnit)
        odometerEt.setText(Math.round(convertedOdometerValue).toString())
        odometerEt.addTextChangedListener(HistoryChangeOdometerTextWatcher(this, convertedOdometerValue))
        val odometerLabel = odometerUnit.label
        val odometerUnitTv = content.findViewById<View>(IdRes.odometerUnitTV) as TextView
        odometerUnitTv.text = odometerLabel

        // Formatted with one decimal in the device locale, so the separator may be a comma, e.g.
        // 2.345 shows as "2.3" followed by the unit label.
        val converted = VehicleBusHelper.convertOdometer(distanceLastGpsFixKm, origOdometerUnit, odometerUnit)
        val distanceStr = String.format(Locale.getDefault(), "%.1f%s", converted, odometerUnit.label)
        distSinceLastGpsFixTextView.text = distanceStr
        cancelBtn = content.findViewById(IdRes.CancelBtn)
        cancelBtn.setOnClickListener(HistoryChangeCancelClickListener(this))
        positiveBtn = content.findViewById(IdRes.PositiveBtn)
        positiveBtn.setOnClickListener(SubmitEventClickListener(this))
        toggleActive = content.findViewById(IdRes.NeutralBtn)
        toggleActive.setOnClickListener(HistoryStatusClickListener(this))
        val builder = AlertDialog.Builder(requireContext(), StyleRes.AppBaseTheme_Dialog_HistoryChange)
        builder.setView(content)

        // Runs after timestamp, daily and eventType are set, since the adapter is built from the
        // first two and the selection uses the third.
        updateEventTypeSpinner(eventType)
        showEditReasonSpinner(editReason)

        // Checked states are set before the listeners below are attached, so restoring them does
        // not force an event type or re-format the location.
        personalUseCb.isChecked = isPersonalUse
        yardMovesCb.isChecked = isYardMoves

        personalUseCb.setOnCheckedChangeListener(this)
        yardMovesCb.setOnCheckedChangeListener(this)
        updateCheckboxVisibility()

        // Modify mode also reveals the neutral button, labelled by the record's status: deactivate
        // when Active, reactivate otherwise.
        when (changeType) {
            ChangeType.CREATE_NEW_EVENT -> {
                val titleResult =
                    String.format(getString(StringRes.create_event_title_format), TimeFormatter.instance.formatDayOfWeekMmDd(editDate))
                historyChangeTitleTV.text = titleResult
            }
            else -> {
                val modifyTitle =
                    String.format(getString(StringRes.modify_event_title_format), TimeFormatter.instance.formatDayOfWeekMmDd(editDate))
                historyChangeTitleTV.text = modifyTitle
                val isHistoryActive = history.recordStatus == RecordStatus.Active
                toggleActive.visibility = VISIBLE
                toggleActive.text = getString(if (isHistoryActive) StringRes.deactivate else StringRes.reactivate)
            }
        }

        return builder.create()
    }

    /**
     * Clears pending ticks and disposes the geocode subscription, so neither calls back into a
     * detached fragment.
     */
    override fun onDetach() {
        super.onDetach()
        removeCallbacks(handler)
        if (eldPosReverseGeocodeSubscriber != null) {
            eldPosReverseGeocodeSubscriber!!.dispose()
        }
    }

    /**
     * Dismissal also stops the tick; a Handler that is left running would keep posting the
     * runnable.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        removeCallbacks(handler)
    }

    /**
     * An event-type pick is reported to the listener before it is stored. A reason pick whose text
     * matches the "other" string, ignoring case, opens the free-text reason dialog.
     */
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        val viewId = adapterView.id
        if (viewId == IdRes.history_changeSP) {
            val newEventType = adapterView.getItemAtPosition(position) as EventType

            notifyEventTypeSelected(newEventType)
            eventType = newEventType
        } else if (viewId == IdRes.history_change_reasonSP) {
            val selectedReason = adapterView.getItemAtPosition(position) as EditReason
            val selectedReasonStr = selectedReason.reason
            if (selectedReasonStr.equals(appContext.getString(StringRes.other_reason), ignoreCase = true)) {
                showEditReasonDialog()
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
        if (adapterView.context != null) {
            Toast.makeText(
                activity, getString(StringRes.nothing_selected),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The reason spinner always holds the placeholder at index 0, so a selected EditReason exists
     * to save here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            ARG_LAST_SELECTED_EDIT_REASON,
            (reasonSpinner.selectedItem as EditReason).reason
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * updateFieldsEnabled sets both arrows from the editing flag, and updateDisplayedTimes then
     * narrows them by the time bounds. Reversing the order would let the arrows ignore the bounds.
     */
    override fun onStart() {
        super.onStart()
        updateFieldsEnabled()
        updateDisplayedTimes()
    }

    /**
     * Rebuilds the time from midnight of editDate plus the picked hour and minute. Example: log
     * start on the 5th at 04:00 and a pick of 02:30 gives the 5th 02:30, which is earlier, so the
     * time moves to the 6th 02:30.
     */
    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        removeCallbacks(handler)
        timestamp = editDate.toDateTime(LocalTime.now()).withTimeAtStartOfDay()
        timestamp = timestamp.plusHours(hourOfDay).plusMinutes(minute)

        if (timestamp < logStartTime) {
            timestamp = timestamp.plusDays(1)
        }
        // A future pick is clamped to now and the live tick restarts.
        if (timestamp.millis > DateTime.now().millis) {
            timestamp = DateTime.now()
            scheduleMinuteUpdate()
        }

        // The event counts as edited unless it sits at or after the current minute of today.
        driverEdited = timestamp.minuteOfDay < DateTime.now().minuteOfDay || timestamp.toLocalDate() != LocalDate.now()
        updateDisplayedTimes()

        // Refreshes the reason row for the new driverEdited value while keeping the chosen reason
        // selected.
        showEditReasonSpinner((reasonSpinner.selectedItem as EditReason).reason)
    }

    private fun updateCheckboxVisibility() {
        val showPersonalCb = acctPropUtils.isPersonalConveyanceEnabled && userPrefs.isPersonalConveyanceAllowed
        val showYardMovesCb = acctPropUtils.isYardMovesEnabled && userPrefs.isYardMovesAllowed
        // Both boxes appear only when creating and only when both the account and the user allow
        // the feature.
        personalUseCb.visibility = if (showPersonalCb && changeType == ChangeType.CREATE_NEW_EVENT) VISIBLE else GONE
        yardMovesCb.visibility = if (showYardMovesCb && changeType == ChangeType.CREATE_NEW_EVENT) VISIBLE else GONE
    }

    private fun removeCallbacks(handler: Handler) {
        // A null token removes every pending callback and message on this Handler, not only the
        // minute tick.
        handler.removeCallbacksAndMessages(null)
    }

    private fun scheduleMinuteUpdate() {
        // Delays to the next whole minute of `timestamp`, e.g. 42 s past gives 18 s. This assumes
        // timestamp tracks the clock, which holds while the tick is live.
        val secondsUntilMinuteChange = 60 - timestamp.secondOfMinute
        handler.postDelayed(startTimeMinuteUpdateRunnable, secondsUntilMinuteChange.toLong() * 1000)
    }

    /**
     * Sets arrow states, the duration label and the time label from `timestamp`. The duration runs
     * to the next active history after it, or to now when there is none.
     */
    private fun updateDisplayedTimes() {
        var endTime = DateTime.now()
        arrowLeftIb.isEnabled = if (timestamp <= logStartTime) false else isDriverEditingEnabled

        // The event starts at the current minute of today
        val isAtCurrentTime = timestamp.minuteOfDay >= endTime.minuteOfDay && timestamp.toLocalDate() == LocalDate.now()
        // Right is disabled at the current minute of today and after the log end; otherwise it
        // follows the editing flag.
        arrowRightIb.isEnabled = if (!isAtCurrentTime && timestamp <= logEndTime) isDriverEditingEnabled else false

        val listHistory = hosAlg.history
        val activeHistoryPosition = HistoryUtils.findNextActiveIndex(listHistory, timestamp, true)
        val nextActiveHistory = if (activeHistoryPosition != null) hosAlg.history[activeHistoryPosition] else null

        if (nextActiveHistory != null) {
            // A new event runs until the next active event starts; a modified one uses that
            // event's end, unless the end is the far-future marker for an open event, in which
            // case now is used.
            endTime = if (changeType == ChangeType.CREATE_NEW_EVENT) {
                nextActiveHistory.eventTime
            } else {
                if (nextActiveHistory.endTimestamp != TimeFormatter.instance.farFuture)
                    nextActiveHistory.endTimestamp
                else endTime
            }
        }

        // Localized unit words follow each number, and zero units are skipped. Example: 08:00 to
        // 10:30 prints "2 <hours> 30 <minutes> ".
        val periodBuilder = PeriodFormatterBuilder()
        periodBuilder.appendYears()
        periodBuilder.appendSuffix(" " + getString(StringRes.years) + " ")
        periodBuilder.appendMonths()
        periodBuilder.appendSuffix(" " + getString(StringRes.months) + " ")
        periodBuilder.appendWeeks()
        periodBuilder.appendSuffix(" " + getString(StringRes.weeks) + " ")
        periodBuilder.appendDays()
        periodBuilder.appendSuffix(" " + getString(StringRes.days) + " ")
        periodBuilder.appendHours()
        periodBuilder.appendSuffix(" " + getString(StringRes.hours) + " ")
        periodBuilder.appendMinutes()
        periodBuilder.appendSuffix(" " + getString(StringRes.minutes) + " ")
        periodBuilder.printZeroNever()
        val periodFormatter = periodBuilder.toFormatter()

        val period = Period(timestamp, endTime)

        // At the live minute the label is fixed to zero minutes rather than a computed period.
        val durationReadable = if (isAtCurrentTime) {
            String.format("0 %s", getString(StringRes.minutes))
        } else {
            periodFormatter.print(period)
        }

        durationTV.text = durationReadable

        val df = TimeFormatter.instance
        eventTimeTV.text = df.formatTime(timestamp, DateFormat.is24HourFormat(appContext))
    }

    /**
     * Reuses a reason dialog already in the fragment manager, so the listener is reattached after
     * recreation, and shows it only when none is shown. Confirmed non-blank text is added and
     * selected; cancelling resets to the placeholder.
     */
    private fun showEditReasonDialog() {
        val fm = requireFragmentManager()
        val noteReasonDialog = fm.findFragmentByTag(EDIT_REASON_DIALOG_TAG) as NoteReasonDialog?
            ?: NoteReasonDialog.newInstance()
        noteReasonDialog.setListener(
            object : NoteReasonDialog.NoteReasonListener {
                override fun onReasonConfirmed(reasonNote: String) {
                    if (!reasonNote.isBlank()) {
                        showEditReasonSpinner(reasonNote)
                    }
                }

                override fun onReasonCancelled() {
                    showEditReasonSpinner("")
                }
            })

        if (requireFragmentManager().findFragmentByTag(EDIT_REASON_DIALOG_TAG) == null) {
            noteReasonDialog.show(requireFragmentManager(), EDIT_REASON_DIALOG_TAG)
        }
    }

    /**
     * Opens a TimePickerFragment for the current hour and minute, with this dialog set as its
     * target fragment.
     */
    private fun showDatePicker() {
        val startDateDescription = TimeFormatter.instance.formatDayOfWeekMmDd(editDate)
        val startHoursIn24 = timestamp.hourOfDay
        val newFragment =
            TimePickerFragment.newInstance(startDateDescription, startHoursIn24, timestamp.minuteOfHour)
        newFragment.setTargetFragment(this, -1)
        newFragment.show(requireFragmentManager(), "Date Picker")
    }

    /**
     * Enables inputs from the editing flag. Remark records whose note begins with "Added " or
     * "Removed " also lock the note, the type spinner and the active toggle.
     */
    private fun updateFieldsEnabled() {
        arrowLeftIb.isEnabled = isDriverEditingEnabled
        arrowRightIb.isEnabled = isDriverEditingEnabled
        eventTimeTV.isEnabled = isDriverEditingEnabled
        locationEt.isEnabled = isDriverEditingEnabled
        odometerEt.isEnabled = isDriverEditingEnabled
        personalUseCb.isEnabled = isDriverEditingEnabled
        yardMovesCb.isEnabled = isDriverEditingEnabled

        val toggleNoteEdit = (changeType === ChangeType.MODIFY_EXISTING_EVENT &&
                history.eventType === EventType.Remark &&
                (history.note.startsWith("Added ") || history.note.startsWith("Removed ")))

        noteEt.isEnabled = !toggleNoteEdit
        historySpinner.isEnabled = isDriverEditingEnabled && !toggleNoteEdit
        toggleActive.isEnabled = isDriverEditingEnabled && !toggleNoteEdit
    }

    private fun showLogCertificationReminder() {
        // The reminder appears only when the daily's date has violation days.
        if (!DriverDailyUtil.hasNoViolationDays(userSession, daily.localDate) ) {
            val title = getString(StringRes.warning_log_certification_title)
            val message = getString(StringRes.warning_log_certification)
            AlertDialogFragment.newInstance(title, message, null, null)
                .show(requireFragmentManager(), "LogCertificationReminder")
        }
    }

    /**
     * Re-formats the location from the live location state with the current personal-use checkbox.
     * It skips invalid coordinates, Canada, and AOBRD assets whose location is disabled, and it
     * overwrites any typed text.
     */
    private fun updateLocation() {
        if (latitude != DistanceUnits.invalidCoordinate() &&
            longitude != DistanceUnits.invalidCoordinate() &&
            userPrefs.country != Country.Canada
        ) {
            val isAobrdMode =
                appState.selectedAsset?.regulationMode == RegulationMode.AOBRD && acctPropUtils.isAobrdLocationDisabled

            if (!isAobrdMode) {
                val locationState = appState.locationState
                location =
                    locationState.formatLocation(personalUseCb.isChecked, odometerUnit)
                locationLoaded = false
                locationEt.setText(location)
            }
        }
    }

    /**
     * Records a new event. It first writes events for personal-use and yard-move changes,
     * comparing the checkbox at save with the flag from the opening, so only a change from the
     * opening state is written. Clears come before starts, and the manual event comes last.
     */
    private fun saveNewEvent() {
        if (HistoryUtils.hasSameDayBoundaries(userSession, daily)) {
            showLogCertificationReminder()
        }

        Toast.makeText(activity, getString(StringRes.alert_created_new_event), Toast.LENGTH_SHORT).show()

        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        if (!personalUseCb.isChecked && isPersonalUse) {
            ClearPersonalUseEvent(
                userSession,
                vbusData,
                timestamp,
                note
            ).createEvent()
        }

        if (!yardMovesCb.isChecked && isYardMoves) {
            ClearYardMovesEvent(
                userSession,
                vbusData,
                timestamp,
                note
            ).createEvent()
        }

        if (personalUseCb.isChecked && !isPersonalUse) {
            PersonalUseEvent(
                userSession,
                vbusData,
                timestamp,
                location,
                note
            ).createEvent()
        }

        if (yardMovesCb.isChecked && !isYardMoves) {
            YardMovesEvent(
                userSession,
                vbusData,
                timestamp,
                location,
                note
            ).createEvent()
        }

        // Only a live (unedited) Driving event ends an active non-CMV exception. The exception is
        // removed from the daily and the preferences, a sync is requested, and the removal is
        // recorded as an event.
        if (!driverEdited) {
            if (eventType == EventType.Driving &&
                isNonCmvException
            ) {
                val userExcepts = daily.exceptions
                userExcepts.remove(HosException.NotCmv)
                daily.exceptions = userExcepts
                driverDailyUtil.updateDaily(userSession, daily)

                userSession.userPreferenceUtil.updateExceptions(userExcepts)
                syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)

                RemovedExceptionsEvent(
                    userSession, vbusData, timestamp,
                    EnumSet.of(HosException.NotCmv)
                ).createEvent()
            }
        }

        // A reason is saved only for edited events; live ones carry an empty reason.
        val editReason = if (driverEdited) (reasonSpinner.selectedItem as EditReason).reason else ""
        // Only this path reports onHistoryChanged; modify, deactivate and reactivate report
        // nothing to the listener.
        notifyListener(
            ManualEvent(
                userSession, vbusData, driverEdited, eventType,
                editReason, latitude, longitude, location,
                note, odometerKm, odometerSource, timestamp
            ).createEvent()
        )
    }

    /**
     * Copies the stored record with every edited field, looks up the state from the coordinates
     * (null when none is found), and marks the origin as Driver before handing it to the history
     * manager.
     */
    private fun saveModifiedEvent() {
        val stateLookup = stateBoundariesUtil.findLocation(latitude, longitude)
        val updatedHistory: IDriverHistory = DriverHistory.Builder(history)
            .firmware(daily.firmware)
            .editReason((reasonSpinner.selectedItem as EditReason).reason)
            .eventTime(timestamp).eventType(eventType).state(stateLookup?.state)
            .driverEdited(driverEdited).gpsSource(gpsSource).latitude(latitude).longitude(longitude).location(location)
            .note(note).odometerKm(odometerKm).odometerSource(odometerSource).recordOrigin(RecordOrigin.Driver)
            .build()

        eldEventActions.updateHistory(updatedHistory)
        Toast.makeText(activity, getString(StringRes.alert_modified_exiting_event), Toast.LENGTH_SHORT).show()
    }

    private fun deactivateEvent() {
        eldEventActions.markInactive(history)
        Toast.makeText(activity, getString(StringRes.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
    }

    private fun makeEventActive() {
        eldEventActions.markActive(history)
        Toast.makeText(activity, getString(StringRes.alert_event_made_active), Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns true when input is invalid, and marks only the first failing field. Driving needs a
     * numeric odometer, and an ELD asset needs a trimmed location of at least 5 characters, e.g.
     * "Lab" fails.
     */
    private fun validateInputs(): Boolean {
        val minLocationLength = 5
        val vehicleOdometerKm = odometerEt.text.toString().toDoubleOrNull()

        return when {
            eventType === EventType.Driving && vehicleOdometerKm == null -> {
                odometerEt.error = getString(StringRes.es_error_odometer_empty)
                odometerEt.requestFocus()
                true
            }
            appState.selectedAsset?.regulationMode == RegulationMode.ELD && locationEt.text.trim().length < minLocationLength -> {
                locationEt.error = getString(StringRes.es_error_message_location_too_short)
                locationEt.requestFocus()
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Blocks any non-remark change that would span existing driving on an ELD asset, unless debug
     * mode is on. It then captures the text fields, validates, converts the odometer, saves and
     * dismisses.
     */
    fun saveEvent() {
        if (!isDebuggingEnabled &&
            appState.selectedAsset?.regulationMode == RegulationMode.ELD &&
            eventType !== EventType.Remark &&
            HistoryUtils.isDrivingSpanning(hosAlg.history, timestamp, instant)
        ) {
            val errorMessage = appContext.getString(StringRes.error_shortening_of_prior_driving_message)
            ErrorDialogFragment.newInstance(errorMessage)
                .show(requireFragmentManager(), "ErrorDialog")
            return
        }

        val origLocation = location;
        // The trim predicate strips spaces and control characters at both ends.
        location = locationEt.text.toString().trim { it <= ' ' }

        // in case driver edits location string, clear latitude & longitude values
        if (origLocation != location) {
            // Typed location text no longer matches the stored coordinates, so both are set to the
            // invalid marker before saving.
            longitude = DistanceUnits.invalidCoordinate()
            latitude = DistanceUnits.invalidCoordinate()
        }
        note = noteEt.text.toString().trim { it <= ' ' }

        if (validateInputs()) {
            return
        }

        // A blank or non-numeric odometer becomes 0 here; validateInputs rejects that only for
        // Driving.
        val newOdometer = odometerEt.text.toString().toDoubleOrNull() ?: 0.0
        odometerKm =
            OdometerCalculator.instance.getOdometerDifference(newOdometer, odometerUnit, driverHistoryVehicle)
        if (changeType == ChangeType.CREATE_NEW_EVENT) {
            saveNewEvent()
        } else {
            saveModifiedEvent()
        }
        // Done dialog at this point
        dismiss()
    }

    /**
     * Notifies the first available receiver: the explicit listener, else the target fragment, else
     * the activity; only one is called.
     */
    private fun cancelDialog() {
        if (listener != null) {
            listener!!.onCancelled()
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onCancelled()
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onCancelled()
        }
    }

    /**
     * Rebuilds the event-type adapter and selects `newEventType`. Waiting At Site is offered only
     * with either oil-field exception, and the requested type is appended when missing so it can
     * always be selected. Example: [OffDuty, Sleeper, OnDuty] with Driving requested becomes index
     * 3.
     */
    private fun updateEventTypeSpinner(newEventType: EventType) {
        if (!isEditRestricted) {
            eventTypeValues.remove(EventType.Driving)
        }

        if (!userPrefs.exceptions
                .contains(HosException.CanOilWellServicePermit) &&
            !userPrefs.exceptions
                .contains(HosException.OilFieldOperations)
        ) {
            eventTypeValues.remove(EventType.WaitingAtSite)
        } else {
            if (!eventTypeValues.contains(EventType.WaitingAtSite)) {
                eventTypeValues.add(EventType.WaitingAtSite)
            }
        }

        // This can bring back a type removed earlier, such as Driving.
        if (!eventTypeValues.contains(newEventType)) {
            eventTypeValues.add(newEventType)
        }

        val eventTypeSpinnerAdapter = EventTypeAdapter(
            requireContext(), timestamp,
            LayoutRes.lesspadding_spinner_item,
            android.R.id.text1,
            eventTypeValues,
            daily
        )

        historySpinner.adapter = eventTypeSpinnerAdapter
        val newEventTypePosition = eventTypeValues.indexOf(newEventType)
        historySpinner.setSelection(newEventTypePosition)
    }

    private fun notifyEventTypeSelected(newEventType: EventType) {
        if (listener != null) {
            listener!!.onEventTypeSelected(newEventType)
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onEventTypeSelected(newEventType)
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onEventTypeSelected(newEventType)
        }
    }

    /**
     * A null result from createEvent is ignored. Otherwise the dialog must still exist, because it
     * is passed with !!.
     */
    private fun notifyListener(modifiedHistory: IDriverHistory?) {
        modifiedHistory ?: return

        if (listener != null) {
            listener!!.onHistoryChanged(dialog!!, modifiedHistory, daily)
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onHistoryChanged(
                dialog!!,
                modifiedHistory,
                daily
            )
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onHistoryChanged(dialog!!,
                modifiedHistory,
                daily
            )
        }
    }

    /**
     * Rebuilds the reason spinner with a placeholder at index 0. Text not already present,
     * ignoring case, is inserted at index 1 and selected. Example: ["Wrong time"] with "forgot"
     * becomes [placeholder, "forgot", "Wrong time"] and selects 1; blank text selects 0.
     */
    private fun showEditReasonSpinner(locationText: String) {
        val editReasonsListWithSelect = editReasons.toMutableList()
        // The row is shown only for edited events, but the spinner is rebuilt either way so a
        // reason can still be read.
        editReasonFieldWrapper.visibility = if (driverEdited) VISIBLE else GONE
        val selectEditReason = EditReason(appContext.getString(StringRes.select_reason_for_edit))
        editReasonsListWithSelect.add(0, selectEditReason)

        if (locationText.isNotBlank() && editReasonsListWithSelect.filter { eR ->
                eR.reason.equals(locationText, ignoreCase = true)
            }.isNullOrEmpty()) {
            editReasonsListWithSelect.add(1, EditReason(locationText))
        }

        editReasonAdapter = EditReasonAdapter(
            requireContext(),
            LayoutRes.lesspadding_spinner_item,
            android.R.id.text1,
            editReasonsListWithSelect,
            devicePrefs
        )

        reasonSpinner.adapter = editReasonAdapter
        val selectedReasonIndex = if (locationText.isBlank()) 0 else
            editReasonsListWithSelect.indexOfFirst { eR ->
                eR.reason.equals(locationText, ignoreCase = true)
            }

        reasonSpinner.setSelection(selectedReasonIndex)
    }

    /**
     * Receiver for dialog results: the explicit listener field, or a target fragment or activity
     * that implements this.
     */
    interface HistoryChangeDialogListener {
        fun onHistoryChanged(dialog: Dialog, modifiedHistory: IDriverHistory, daily: IDriverDaily)

        fun onCancelled()

        fun onEventTypeSelected(eventType: EventType)
    }

    /**
     * Passed in the arguments; a missing value is treated as CREATE_NEW_EVENT.
     */
    enum class ChangeType {
        CREATE_NEW_EVENT, MODIFY_EXISTING_EVENT
    }

    // Names the click listeners of this dialog use.
    val editLocked: Boolean get() = isDebuggingEnabled
    val nonCmvException: Boolean get() = isNonCmvException
    fun removeCallbacksFor(handler: Handler) = removeCallbacks(handler)
    fun updateDisplayedTimesFor() = updateDisplayedTimes()
    fun updateEventTypeFor(eventType: EventType) = updateEventTypeSpinner(eventType)
    fun showEditReasonFor(reason: String) = showEditReasonSpinner(reason)
    fun scheduleMinuteUpdateFor() = scheduleMinuteUpdate()

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun cancelDialog(d: HistoryChangeDialog) = d.cancelDialog()
        @JvmStatic fun makeEventInactive(d: HistoryChangeDialog) = d.deactivateEvent()
        @JvmStatic fun scheduleMinuteUpdateFor(d: HistoryChangeDialog) = d.scheduleMinuteUpdate()
        @JvmStatic fun updateDisplayedTimesFor(d: HistoryChangeDialog) = d.updateDisplayedTimes()
        @JvmStatic fun showDatePicker(d: HistoryChangeDialog) = d.showDatePicker()
        @JvmStatic fun showEditReasonFor(d: HistoryChangeDialog, reason: String) = d.showEditReasonSpinner(reason)
        // Does not stop the tick or redraw; the caller must follow with updateDisplayedTimes.
        @JvmStatic fun setTimestamp(d: HistoryChangeDialog, time: DateTime) { d.timestamp = time }
        @JvmStatic fun getHistory(d: HistoryChangeDialog) = d.history
        @JvmStatic fun getLatitude(d: HistoryChangeDialog) = d.latitude
        @JvmStatic fun setLatitude(d: HistoryChangeDialog, value: Double) { d.latitude = value }
        @JvmStatic fun getLongitude(d: HistoryChangeDialog) = d.longitude
        @JvmStatic fun setLongitude(d: HistoryChangeDialog, value: Double) { d.longitude = value }
        @JvmStatic fun getLatitudeTV(d: HistoryChangeDialog) = d.latitudeTV
        @JvmStatic fun getLongitudeTV(d: HistoryChangeDialog) = d.longitudeTV
        @JvmStatic fun getLocation(d: HistoryChangeDialog) = d.location
        @JvmStatic fun setLocation(d: HistoryChangeDialog, value: String) { d.location = value }
        @JvmStatic fun getLocationEt(d: HistoryChangeDialog) = d.locationEt
        @JvmStatic fun isLocationLoaded(d: HistoryChangeDialog) = d.locationLoaded
        @JvmStatic fun setLocationEdited(d: HistoryChangeDialog, value: Boolean) { d.locationLoaded = value }
        @JvmStatic fun isPersonalUse(d: HistoryChangeDialog) = d.isPersonalUse
        @JvmStatic fun setOdometerSource(d: HistoryChangeDialog, source: OdometerSource) { d.odometerSource = source }
        @JvmStatic fun getEldPosReverseGeocodeSubscriber(d: HistoryChangeDialog) = d.eldPosReverseGeocodeSubscriber

        private const val ARG_EDIT_DATE = "editDate"
        private const val ARG_EVENT_TYPE = "eventType"
        private const val ARG_CHANGE_TYPE = "changeType"
        private const val ARG_HISTORY_ID = "historyId"
        // Key for the saved-state bundle, not for the arguments.
        private const val ARG_LAST_SELECTED_EDIT_REASON = "ARG_LAST_SELECTED_EDIT_REASON"
        private const val EDIT_REASON_DIALOG_TAG = "EditReasonDialog"

        // The history id of -1 is never read on the create path. A null event type leaves the
        // choice to defaultEventType.
        fun newCreateEventInstance(editDate: LocalDate, newEventType: EventType?): HistoryChangeDialog {
            return newInstance(editDate, newEventType, -1, ChangeType.CREATE_NEW_EVENT)
        }

        // No event type is stored; the modify path takes it from the history record.
        fun newModifyEventInstance(editDate: LocalDate, historyId: Long): HistoryChangeDialog {
            return newInstance(editDate, null, historyId, ChangeType.MODIFY_EXISTING_EVENT)
        }

        // The date is stored as a String, and null becomes "", which onCreateDialog maps to the
        // current log date. The event type is stored only when non-null.
        private fun newInstance(editDate: LocalDate?, eventType: EventType?, historyId: Long, changeType: ChangeType): HistoryChangeDialog {
            val newFragment = HistoryChangeDialog()
            val args = Bundle()
            args.putSerializable(ARG_CHANGE_TYPE, changeType)
            val editDateString = editDate?.toString()
            args.putSerializable(ARG_EDIT_DATE, editDateString ?: "")
            eventType?.let {
                args.putSerializable(ARG_EVENT_TYPE, eventType)
            }
            args.putLong(ARG_HISTORY_ID, historyId)
            newFragment.arguments = args
            return newFragment
        }
    }
}
