/*
 * Shows a dialog for picking the HOS exceptions of one day's daily log and editing its remarks; in
 * debug mode it also edits cycle, cargo, start hour and co-driver. newInstance stores the title
 * and date, onCreateDialog loads that day's daily from hosAlg and fills the views, and onStart
 * attaches the OK and Cancel listeners. selectedExceptions is the working selection, shared by the
 * list adapter, updateExceptionCheckbox and the listener classes through the companion accessors.
 * saveAndDismiss compares that selection with the daily's stored exceptions, writes add and remove
 * events, and updates the daily and preferences. A ModelObserver is registered only while the
 * dialog is resumed and reloads the form when the daily changes.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.R
import app.data.observer.ModelObserver
import app.di.component.AppComponent
import app.di.component.DaggerExceptionDialogInjector
import app.dialogs.AlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.driverhistory.DriverHistoryManager
import app.driverhistory.EventFactory
import app.event.VbusDataEvent
import app.request.ServerRequestType

import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.HosExceptionFinder
import com.solnonia.vtlib.util.VehicleBusHelper

import java.util.EnumSet

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

open class ExceptionDialog : BaseDialogFragment(), ModelObserver.DataChangedListener {

    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var driverDailyUtil: DriverDailyUtil
    @Inject lateinit var driverDailyDbHelper: DriverDailyProvider
    @Inject lateinit var eventFactory: EventFactory
    @Inject lateinit var syncHelper: SyncRequestManager

    /**
     * Full list shown in the ListView, built by loadExceptions; its EnumSet iteration order is the
     * row order, which updateExceptionCheckbox depends on.
     */
    private lateinit var exceptions: EnumSet<HosException>
    /**
     * Exceptions currently checked; this is what saveExceptions writes to the daily and to
     * userPrefs.
     */
    internal val selectedExceptions = EnumSet.noneOf(HosException::class.java)

    /**
     * This field and the three spinners below are assigned only when devicePrefs.isDebugMode is
     * true, and populateFields and saveExceptions read them only under the same check; reading
     * them otherwise throws UninitializedPropertyAccessException.
     */
    private lateinit var etCoDriver: EditText
    private lateinit var dvOptionCycleTypeSp: Spinner
    private lateinit var dvOptionCargoTypeSp: Spinner
    private lateinit var dvOptionStartHourOfDay: Spinner
    private lateinit var lvExceptions: ListView
    internal lateinit var etExceptionRemarks: EditText
    internal lateinit var inputValidationTv: TextView
    private lateinit var cancelBtn: Button
    private lateinit var okBtn: Button

    /**
     * Created in onCreateDialog, registered in onResume and unregistered in onPause.
     */
    private lateinit var dataChangeHelper: ModelObserver<IDriverDaily>

    /**
     * daily, date and country are all set in onCreateDialog before any other method reads them.
     */
    internal lateinit var daily: IDriverDaily
    internal lateinit var date: LocalDate
    private lateinit var country: Country

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun getDate(d: ExceptionDialog) = d.date
        @JvmStatic fun getDaily(d: ExceptionDialog) = d.daily
        @JvmStatic fun getEtExceptionRemarks(d: ExceptionDialog) = d.etExceptionRemarks
        @JvmStatic fun getInputValidationTv(d: ExceptionDialog) = d.inputValidationTv
        @JvmStatic fun getSelectedExceptions(d: ExceptionDialog): EnumSet<HosException> = d.selectedExceptions
        @JvmStatic fun isWaitingAtSite(d: ExceptionDialog) = d.hasWaitingAtSite()
        @JvmStatic fun setExceptionChecked(d: ExceptionDialog, exception: HosException, checked: Boolean) = d.updateExceptionCheckbox(exception, checked)
        @JvmStatic fun callSaveAndDismiss(d: ExceptionDialog) = d.saveAndDismiss()

        private const val ARG_DATE = "date"
        private const val ARG_TITLE = "title"
        /**
         * Request codes handled in onActivityResult.
         */
        private const val CONFIRM_CHANGE_EXCEPTION = 1
        private const val CONFIRM_DELETE_ALL_EVENTS = 2

        /**
         * The date is passed as a Serializable argument, and onCreateDialog fails on a missing
         * date, so instances must be built here; retainInstance keeps the fragment across
         * configuration changes.
         */
        fun newInstance(title: String, date: LocalDate): ExceptionDialog {
            val dialog = ExceptionDialog()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putSerializable(ARG_DATE, date)
            dialog.arguments = args
            dialog.retainInstance = true
            return dialog
        }
    }

    /**
     * Runs from onCreateDialog and again from onDataChanged, so it must tolerate being called on
     * an already filled form.
     */
    private fun populateFields() {
        if (devicePrefs.isDebugMode) {
            etCoDriver.setText(daily.coDriverList.joinToString(", ", transform = UserNameMapper.INSTANCE))
            populateCargoSpinner()
            populateCycleSpinner()
            populateStartHourSpinner()
        }

        etExceptionRemarks.setText(daily.origin)

        loadExceptions()
    }

    override fun injectComponent(applicationComponent: AppComponent) {
        DaggerExceptionDialogInjector.builder()
                .setComponent(applicationComponent)
                .setExceptionDialog(this)
                .build()
                .injectExceptionDialog(this)
    }

    /**
     * CONFIRM_CHANGE_EXCEPTION saves on OK and re-checks OilFieldOperations on cancel;
     * CONFIRM_DELETE_ALL_EVENTS removes the daily's history only on OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CONFIRM_CHANGE_EXCEPTION -> {
                if (resultCode == Activity.RESULT_OK) {
                    saveAndDismiss()
                } else {
                    updateExceptionCheckbox(HosException.OilFieldOperations, true) // reset checkbox if clicked cancel
                }
            }
            CONFIRM_DELETE_ALL_EVENTS -> {
                if (resultCode == Activity.RESULT_OK) {
                    val historyManager = DriverHistoryManager(userSession)
                    historyManager.removeHistoryForDaily(daily)
                }
            }
        }
    }

    /**
     * The order matters: date and daily must be set before the ModelObserver is built and before
     * populateFields, and every view populateFields touches must be found first.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the root its
        // layout params without attaching it.
        val content = inflater.inflate(R.layout.dialog_driver_option_add_exception, LinearLayout(activity), false)

        val title = arguments?.getString(ARG_TITLE)

        val titleView = content.findViewById<TextView>(R.id.addExceptionTitle)
        titleView.setText(title)

        // A missing date argument makes this cast throw, because null cannot be cast to the
        // non-null LocalDate.
        date = arguments?.getSerializable(ARG_DATE) as LocalDate
        daily = hosAlg.getDaily(date)
        country = hosAlg.country

        dataChangeHelper = ModelObserver(appContext.contentResolver, driverDailyDbHelper, daily, this)

        cancelBtn = content.findViewById(R.id.exceptionCancelBtn)
        okBtn = content.findViewById(R.id.exceptionOkBtn)

        lvExceptions = content.findViewById(R.id.lvExceptions)
        lvExceptions.onItemClickListener = ExceptionItemClickListener(this)

        etExceptionRemarks = content.findViewById(R.id.etExceptionRemarks)
        inputValidationTv = content.findViewById(R.id.input_validation)

        if (devicePrefs.isDebugMode) {
            val rulesLayout = content.findViewById<LinearLayout>(R.id.dvOptionRulesLl)
            rulesLayout.visibility = View.VISIBLE

            dvOptionCycleTypeSp = content.findViewById(R.id.dvOptionCycleTypeSp)
            dvOptionCargoTypeSp = content.findViewById(R.id.dvOptionCargoTypeSp)
            dvOptionStartHourOfDay = content.findViewById(R.id.dvOptionStartHourOfDay)
            etCoDriver = content.findViewById(R.id.dvOptionCoDriverEt)

            val deleteEventsBtn = content.findViewById<Button>(R.id.deleteAllEventsBtn)
            deleteEventsBtn.setOnClickListener(DeleteEventsClickListener(this))
        }

        // Needs lvExceptions and etExceptionRemarks from above, and in debug mode the spinners and
        // co-driver field too.
        populateFields()

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(content)
        return builder.create()
    }

    /**
     * With retainInstance set, clearing the dismiss message stops the retained dialog from being
     * dismissed when its view is torn down on a configuration change.
     */
    override fun onDestroyView() {
        if (dialog != null && retainInstance)
            dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        dataChangeHelper.unregister()
    }

    override fun onResume() {
        super.onResume()
        dataChangeHelper.register()
    }

    /**
     * The OK and Cancel buttons belong to the custom layout, not to the AlertDialog, so clicks go
     * only to these listeners and nothing dismisses the dialog automatically.
     */
    override fun onStart() {
        super.onStart()

        if (dialog as AlertDialog? != null) {
            okBtn.setOnClickListener(ExceptSubmitListener(this))
            cancelBtn.setOnClickListener(ExceptDismissListener(this))
        }
    }

    /**
     * Asks for confirmation only when the daily's cycle for the current country is none of the
     * three 70-hour cycles; UsCycleChoiceListener handles the answer. If the cycle is already one
     * of them, no dialog is shown.
     */
    internal fun check70HourWarning() {
        val cycle = daily.getCycleFor(country)

        if (cycle != Cycle.US70hr8days && cycle != Cycle.Texas70hr7days && cycle != Cycle.NorthDakota70hr7days) {
            val title = appContext.getString(R.string.except_warning_title_70hour8days)
            val warningMsg = appContext.getString(R.string.except_warning_message_70hour8days)
            val dialog = ConfirmationDialog.newInstance(title, warningMsg)
            dialog.setListener(UsCycleChoiceListener(this))
            dialog.show(requireFragmentManager(), "ChangeException")
        }
    }

    /**
     * Rejects the 16-hour driving window exception when the daily does not already have it and the
     * finder reports an active entry. The error is shown and the checkbox is cleared. A daily that
     * already carries the exception is never rejected here.
     */
    internal fun checkDrivingWindowException() {
        val exception = HosException.DrivingWindow16Hour

        val finder = HosExceptionFinder(hosAlg)

        val hasActivePsc = finder.hasActiveEntry(exception)

        if (!daily.exceptions.contains(exception) && hasActivePsc) {
            val error = getString(R.string.except_error_message_already_used)
            val formattedError = String.format(error, exception.description)

            val dialog = ErrorDialogFragment.newInstance(formattedError)
            dialog.show(requireFragmentManager(), "ErrorExceptionAlreadyUsed")

            selectedExceptions.remove(exception)
            updateExceptionCheckbox(exception, false)
        }
    }

    /**
     * Uses the same title string and the same fragment tag as the 70-hour warning, and
     * AgriculturalChoiceListener handles the answer.
     */
    internal fun showAgriculturalWarning() {
        val title = appContext.getString(R.string.except_warning_title_70hour8days)
        val warningMsg = appContext.getString(R.string.except_warning_message_Agricultural_Operations)
        val dialog = ConfirmationDialog.newInstance(title, warningMsg)
        dialog.setListener(AgriculturalChoiceListener(this))
        dialog.show(requireFragmentManager(), "ChangeException")
    }

    /**
     * Finds the daily's cargo by scanning the enum values; if nothing matches, the spinner keeps
     * its default first item.
     */
    private fun populateCargoSpinner() {
        val list = Cargo.values()

        val spinnerAdapter = ArrayAdapter<Cargo>(requireContext(), android.R.layout.simple_spinner_item)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAdapter.addAll(*list)
        dvOptionCargoTypeSp.adapter = spinnerAdapter

        val cargo = daily.cargo
        list.indices
                .filter { cargo == list[it] }
                .forEach { dvOptionCargoTypeSp.setSelection(it) }
    }

    /**
     * Returns true as soon as any history entry between the daily's signedDate and signedTime is
     * WaitingAtSite, and false when the range is empty.
     */
    internal fun hasWaitingAtSite(): Boolean {
        val histories = hosAlg.history

        val start = daily.signedDate
        val end = daily.signedTime

        val within = HistoryUtils.getHistoriesBetween(histories, start, end)
        for (history in within) {
            if (history.eventType == EventType.WaitingAtSite)
                return true
        }

        return false
    }

    /**
     * Selects the cycle the daily uses for this dialog's country, located the same way as the
     * cargo.
     */
    private fun populateCycleSpinner() {
        val list = Cycle.values()

        val spinnerAdapter = ArrayAdapter<Cycle>(requireContext(), android.R.layout.simple_spinner_item)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAdapter.addAll(*list)
        dvOptionCycleTypeSp.adapter = spinnerAdapter

        val rule = daily.getCycleFor(country)
        list.indices
                .filter { rule == list[it] }
                .forEach { dvOptionCycleTypeSp.setSelection(it) }
    }

    /**
     * The spinner position stands for the hour of day. Hour 6 selects position 6, and
     * saveExceptions turns position 6 back into 06:00, so minutes are always reset to zero.
     */
    @Suppress("DEPRECATION")
    private fun populateStartHourSpinner() {
        val is24HourFormat = DateFormat.is24HourFormat(appContext)

        val items = if (!is24HourFormat)
            R.array.hos_start_hour_options
        else
            R.array.hos_start_hour_options_24hours_format

        val spinnerAdapter = ArrayAdapter.createFromResource(requireContext(),
                items, android.R.layout.simple_spinner_item)

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dvOptionStartHourOfDay.adapter = spinnerAdapter
        dvOptionStartHourOfDay.setSelection(daily.startTime.hourOfDay)
    }

    /**
     * In debug mode the list holds only the cycle-settings exceptions; otherwise they are added to
     * the account's set. Because the sets are EnumSets, duplicates collapse.
     */
    private fun loadExceptions() {
        exceptions = acctPropUtils.exceptions

        val cycleSettingsExceptions = HosException.fromCycleSettings(userPrefs.cycleSettings)
        if (devicePrefs.isDebugMode) {
            exceptions = cycleSettingsExceptions
        } else {
            exceptions.addAll(cycleSettingsExceptions)
        }

        // ShortHaul12HourNoBreak is offered only when the daily already has it and the country is
        // USA.
        if (daily.exceptions.contains(HosException.ShortHaul12HourNoBreak)) {
            when (country) {
                Country.USA -> exceptions.add(HosException.ShortHaul12HourNoBreak)
                else -> Unit
            }
        }

        exceptions.addAll(userPrefs.hosExceptions)
        // The initial selection comes from userPrefs.hosExceptions, not from daily.exceptions, and
        // those exceptions are also forced into the list so that every selected exception has a
        // row.
        selectedExceptions.addAll(userPrefs.hosExceptions)

        // toList keeps enum order, so adapter positions match the indexOf lookup in
        // updateExceptionCheckbox.
        val adapter = ExceptionAdapter(exceptions.toList())
        lvExceptions.adapter = adapter
    }

    /**
     * Saves first, then reports RESULT_OK with an empty Intent to the target fragment, if there is
     * one, and then dismisses.
     */
    internal fun saveAndDismiss() {
        saveExceptions()

        if (targetFragment != null)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

        dismiss()
    }

    private fun saveExceptions() {
        // Worked example: daily holds {A, B} and the selection is {B, C}, so addedExceptions is
        // {C} and removedExceptions is {A}.
        val addedExceptions = EnumSet.copyOf(selectedExceptions)
        addedExceptions.removeAll(daily.exceptions)

        val removedExceptions = EnumSet.copyOf(daily.exceptions)
        removedExceptions.removeAll(selectedExceptions)

        // Debug-mode edits always change the daily, but they reach userPrefs only when the edited
        // date is today according to hosAlg.
        if (devicePrefs.isDebugMode) {
            val currentRule = dvOptionCycleTypeSp.selectedItem as Cycle
            val cargo = dvOptionCargoTypeSp.selectedItem as Cargo
            val country = currentRule.country
            val startHour = dvOptionStartHourOfDay.selectedItemPosition

            daily.originCycle = currentRule
            daily.cargo = cargo
            daily.startTime = LocalTime(startHour, 0) // Set start hour AND minute to 0

            val currentDate = hosAlg.getLocalDate(DateTime.now())
            if (currentDate == date) {
                userPrefs.cycleSettings = currentRule
                userPrefs.cargo = cargo
                userPrefs.country = country
                userPrefs.cycleResetTime = LocalTime(startHour, 0)
            }
        }


        // The event time is the log date at the current time of day, adjusted by
        // DriverDailyUtil.adjustToNextDay.
        val signTime = DriverDailyUtil.adjustToNextDay(daily, daily.logDate.toDateTimeAtCurrentTime())
        // A sticky VbusDataEvent must already have been posted, because getStickyEvent returns
        // null when there is none.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        if (!addedExceptions.isEmpty()) {
            eventFactory.addExceptionEvents(userSession, vbusData, signTime, addedExceptions).save()

            // Adding NotCmv can also add an on-duty event at the same time.
            if (addedExceptions.contains(HosException.NotCmv))
                addOnDutyEventIfNeeded(signTime, vbusData)
        }

        if (!removedExceptions.isEmpty())
            eventFactory.removeExceptionEvents(userSession, vbusData, signTime, removedExceptions).save()

        // Compared before the assignment, so a recalculation runs only when the set of exceptions
        // changes; a change to the remarks alone does not trigger one.
        val exceptionsModified = daily.exceptions != selectedExceptions
        daily.exceptions = selectedExceptions
        daily.setMark(etExceptionRemarks.text.toString())

        driverDailyUtil.updateDaily(userSession, daily)

        // The selection becomes the default for later dialogs, since loadExceptions seeds from it,
        // and an incremental preference sync is requested.
        userPrefs.hosExceptions = selectedExceptions
        syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)

        if (exceptionsModified)
            hosAlgUpdateManager.recalculate(daily.signedDate)
    }

    private fun addOnDutyEventIfNeeded(time: DateTime, vbusData: VbusData) {
        // Only add an on-duty event when the preceding duty status is not already on duty
        val index = HistoryUtils.getPrevHistoryIndex(hosAlg.history, time)
        val prevHistory = hosAlg.history[index]

        if (prevHistory.eventType != EventType.OnDuty)
            eventFactory.addOnDutyEvent(userSession, vbusData, "", time).save()
    }

    /**
     * The exception's index in exceptions is its adapter position, and the child view index is
     * relative to the first visible row: position 5 with first visible 3 gives child 2. The row
     * must be on screen. The selection set is updated along with the checkbox.
     */
    internal fun updateExceptionCheckbox(exception: HosException, checked: Boolean) {
        val position = exceptions.indexOf(exception)
        val holder = lvExceptions.getChildAt(position - lvExceptions.firstVisiblePosition)
        val checkBox = holder.findViewById<CheckBox>(R.id.cbException)
        checkBox.isChecked = checked

        if (checked)
            selectedExceptions.add(exception)
        else
            selectedExceptions.remove(exception)
    }

    /**
     * Reloads the daily by id, keeping the current object if the lookup returns null, and tells
     * the user. It then clears the selection so populateFields can re-seed it and rebuild the
     * adapter.
     */
    override fun onDataChanged(modelId: Long, modelVersion: Long) {
        daily = driverDailyDbHelper.findById(modelId) ?: daily

        AlertDialogFragment.newInstance(
                getString(R.string.warning_driver_daily_updated_title),
                getString(R.string.warning_driver_daily_updated_message),
                getString(R.string.ok), null).show(requireFragmentManager(), null)

        selectedExceptions.clear()

        populateFields()
    }

    /**
     * Rows are recycled through convertView, so the checkbox state is set from selectedExceptions
     * on every bind; otherwise a reused row would show another exception's state.
     */
    internal inner class ExceptionAdapter(private val exceptionList: List<HosException>) : ArrayAdapter<HosException>(requireActivity(), R.layout.exception_list_row, exceptionList) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: requireActivity().layoutInflater.inflate(R.layout.exception_list_row, parent, false)
            val checkBox = view.findViewById<CheckBox>(R.id.cbException)
            val textView = view.findViewById<TextView>(R.id.tvException)

            val exception = exceptionList[position]
            // The description and summary are looked up by resource name, and the exception's own
            // text is passed to the helper along with each name.
            val exceptionDescription = VehicleBusHelper.getStringResourceByName(appContext, exception.descriptionResourceName, exception.description)
            val exceptionSummary = VehicleBusHelper.getStringResourceByName(appContext, exception.summaryResourceName, exception.summary)

            checkBox.text = exceptionDescription
            checkBox.isChecked = selectedExceptions.contains(exception)

            // Each row reads as the regulation, then "  -  ", then the summary.
            textView.text = exception.regulation + "  -  " + exceptionSummary

            return view
        }
    }
}
