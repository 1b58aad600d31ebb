/*
 * Handles the edit-mode buttons of ViewLogFragment, turning the span between leftHandleTime and
 * rightHandleTime and the selected history into changes made through DriverHistoryManager. onClick
 * dispatches to deactivate, reactivate, delete, cancel or save. Afterwards, unless save validation
 * failed, it clears the selection, leaves edit mode, scrolls to the top and refreshes the UI.
 * Saving validates the form, stores location, country and odometer on the fragment, then either
 * rewrites the selected entry (applyEdit) or inserts new events (addEdit). Both walk forward
 * through active entries, marking those covered by the span inactive and cutting the one that
 * crosses rightHandleTime.
 */
package com.solnonia.drivertraq.viewlog

import android.view.View
import android.widget.Toast
import app.R
import app.dialogs.ErrorDialogFragment
import app.driverhistory.DriverHistoryManager
import app.event.VbusDataEvent
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.model.impl.EditReason
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.OdometerCalculator
import org.greenrobot.eventbus.EventBus
import org.joda.time.Interval
import kotlin.math.max

internal class EditHistoryClickListener(
    @JvmField val fragment: ViewLogFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (view.id) {
            R.id.editHistoryDeActivateBtn -> deactivateEvents()
            R.id.editHistoryReActivateBtn -> reactivateEvents()
            R.id.editHistoryDeleteBtn -> deleteEvents()
            R.id.editHistoryCancelBtn -> cancelEdit()
            // Returning keeps the selection and edit mode open so the user can correct the field
            // or dialog that rejected the save.
            R.id.editHistorySaveBtn -> if (!validateAndSave()) return
        }

        // Every other button, cancel included, ends edit mode with the current handle times.
        fragment.selectedHistory = null
        fragment.updateEditMode(false, fragment.leftHandleTime, fragment.rightHandleTime)
        fragment.wrapperScroll.smoothScrollTo(0, 0)
        fragment.triggerUpdateUI()
    }

    private fun hasOverlappingEvent(): Boolean {
        // The scan begins at the entry found for leftHandleTime; max turns a negative index into
        // 0.
        val index = HistoryUtils.findIndexForTime(fragment.histories, fragment.leftHandleTime)
        val histories = fragment.histories.slice(max(index, 0) until fragment.histories.size)

        // Only active Driving entries not recorded by the driver count, and the scan stops at the
        // first such entry starting after rightHandleTime.
        for (history in histories.asSequence()
                .filter { it.isActive && it.eventType === EventType.Driving && it.recordOrigin !== RecordOrigin.Driver }
                .takeWhile { it.startTime <= fragment.rightHandleTime }) {
            // An open entry (null endTime) is treated as lasting until currentTime.
            val historyEnd = history.endTime ?: fragment.currentTime
            val historyInterval = Interval(history.startTime, historyEnd)
            val selectedInterval = Interval(fragment.leftHandleTime, fragment.rightHandleTime)

            // Joda intervals that only touch do not overlap: a 10:00–11:00 selection against
            // driving from 11:00 to 12:00 passes.
            if (selectedInterval.overlaps(historyInterval)) {
                return true
            }
        }

        return false
    }

    /**
     * Marks the selected entry inactive, then keeps going through the following active entries of
     * the same type as the entry at leftHandleTime, stopping at the first active one of another
     * type. For example, Driving, inactive OnDuty, Driving, OffDuty deactivates both Driving
     * entries and stops at OffDuty.
     */
    private fun deactivateEvents() {
        val index = HistoryUtils.findIndexForTime(fragment.histories, fragment.leftHandleTime)
        val startHistory = fragment.histories[index]
        copyHistory(fragment.selectedHistory)

        for (i in fragment.histories.indexOf(fragment.selectedHistory) + 1..fragment.histories.size - 1) {
            val history = fragment.histories[i]

            if (!history.isActive) continue
            if (history.eventType === startHistory.eventType) {
                copyHistory(history)
            } else {
                break
            }
        }

        Toast.makeText(fragment.appContext, fragment.getString(R.string.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
    }

    /**
     * Same forward walk as deactivateEvents, but each entry is passed by id to deactivateHistory
     * instead of a copy to markInactive.
     */
    private fun deleteEvents() {
        val index = HistoryUtils.findIndexForTime(fragment.histories, fragment.leftHandleTime)
        val startHistory = fragment.histories[index]
        deleteHistory(fragment.selectedHistory)

        for (i in fragment.histories.indexOf(fragment.selectedHistory) + 1..fragment.histories.size - 1) {
            val history = fragment.histories[i]

            if (!history.isActive) continue
            if (history.eventType === startHistory.eventType) {
                deleteHistory(history)
            } else {
                break
            }
        }

        Toast.makeText(fragment.appContext, fragment.getString(R.string.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
    }

    /**
     * With no selected history nothing changes and no toast appears, though onClick still leaves
     * edit mode.
     */
    private fun reactivateEvents() {
        val hist = fragment.selectedHistory
        if (hist != null) {
            DriverHistoryManager(fragment.userSession).markActive(hist)
            Toast.makeText(fragment.appContext, fragment.getString(R.string.alert_event_made_active), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Returns true only after an edit is written; false keeps edit mode open. Checks run in this
     * order: status chosen, numeric odometer for Driving, a location of at least 5 trimmed
     * characters in ELD mode, then the overlap and reason dialogs.
     */
    private fun validateAndSave(): Boolean {
        val eventType = fragment.selectedEventType

        if (eventType == null) {
            Toast.makeText(fragment.appContext, fragment.getString(R.string.es_error_message_status_unselected), Toast.LENGTH_LONG).show()
            return false
        }

        // Empty or non-numeric text gives null; only Driving requires a value, and other types
        // fall back to 0.0 when the odometer is computed.
        val cooEditText = fragment.editOdometer.text.toString().toDoubleOrNull()
        if (eventType === EventType.Driving && cooEditText == null) {
            fragment.editOdometer.error = fragment.getString(R.string.es_error_odometer_empty)
            fragment.editOdometer.requestFocus()
            return false
        }

        if (fragment.regulationMode === RegulationMode.ELD) {
            val location = fragment.editEventLocationEt.text.trim()
            // For example, "  Rome " trims to 4 characters and is rejected.
            if (location.length < 5) {
                fragment.editEventLocationEt.error = fragment.getString(R.string.es_error_message_location_too_short)
                fragment.editEventLocationEt.requestFocus()
                return false
            }
        }

        // In ELD mode outside debug, a non-Remark edit whose span overlaps automatically recorded
        // driving is refused; the method then reaches the final return false.
        if (!fragment.isDebugMode && fragment.regulationMode === RegulationMode.ELD && eventType !== EventType.Remark && hasOverlappingEvent()) {
            val errorMessage = fragment.appContext.getString(R.string.error_shortening_of_prior_driving_message)
            ErrorDialogFragment.newInstance(errorMessage).show(fragment.requireFragmentManager(), "ErrorDialog")
        } else if (fragment.regulationMode === RegulationMode.ELD && (fragment.editReason.isBlank() || fragment.editReason == fragment.appContext.getString(R.string.select_reason_for_edit))) {
            val messageResId = if (fragment.editReason.isBlank())
                R.string.scd_reason_error
            else
                R.string.scd_reason_not_selected

            val errorMessage = fragment.appContext.getString(messageResId)
            ErrorDialogFragment.newInstance(errorMessage).show(fragment.requireFragmentManager(), null)
        } else {
            fragment.location = fragment.editEventLocationEt.text.toString().trim()
            fragment.country = fragment.editCountry.text.toString().trim()

            val asset = fragment.assetUtil.getAssetById(fragment.selectedHistory?.assetId ?: 0L)
            // Uses the asset of the selected entry, or id 0 when adding; the entered value, the
            // user's odometer units and that asset go to getOdometerDifference.
            fragment.odometer = OdometerCalculator.instance.getOdometerDifference(cooEditText ?: 0.0, fragment.userPrefs.odometerUnits, asset)

            // With an entry selected it is rewritten in place; otherwise a new event is inserted
            // over the handle span.
            if (fragment.selectedHistory != null) {
                applyEdit(eventType)
            } else {
                addEdit(eventType)
            }

            return true
        }

        return false
    }

    private fun cancelEdit() {
        // onClick does the rest of the reset after this.
        fragment.selectedHistory = null
    }

    /**
     * Needs a VbusDataEvent already posted as sticky, since its vbusData is read directly.
     */
    private fun addEdit(eventType: EventType?) {
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        val index = HistoryUtils.findIndexForTime(fragment.histories, fragment.leftHandleTime)
        val startHistory = fragment.histories[index]
        val originalEnd = startHistory.effectiveEnd

        // If the entry at leftHandleTime already has the chosen type, no start event is created
        // and that entry absorbs the span.
        if (startHistory.eventType !== eventType) {
            fragment.createNewEvent(
                    fragment.appContext,
                    fragment.userSession,
                    vbusData,
                    eventType,
                    fragment.editReason,
                    fragment.location,
                    fragment.country,
                    fragment.leftHandleTime,
                    fragment.odometer,
                    fragment.odometerSource)
        }

        // The span ends inside the start entry, so an event at rightHandleTime resumes that
        // entry's type, reason, location and odometer. For example, OffDuty 08:00–12:00 with
        // Driving chosen for 09:00–10:00 gives OffDuty, Driving at 09:00, then OffDuty at 10:00.
        if (originalEnd > fragment.rightHandleTime) {
            fragment.createNewEvent(
                    fragment.appContext,
                    fragment.userSession,
                    vbusData,
                    startHistory.eventType,
                    startHistory.editReason,
                    startHistory.location,
                    startHistory.country,
                    fragment.rightHandleTime,
                    startHistory.odometer,
                    startHistory.odometerSource)
            return
        }

        // Later active entries lying wholly inside the span are marked inactive. The first one
        // ending after rightHandleTime triggers one event at rightHandleTime carrying the start
        // entry's type and details, and ends the walk.
        for (i in index + 1..fragment.histories.size - 1) {
            val history = fragment.histories[i]
            if (!history.isActive) continue
            if (history.startTime < fragment.rightHandleTime && history.effectiveEnd <= fragment.rightHandleTime) {
                copyHistory(history)
            } else if (history.effectiveEnd > fragment.rightHandleTime) {
                fragment.createNewEvent(
                        fragment.appContext,
                        fragment.userSession,
                        vbusData,
                        startHistory.eventType,
                        startHistory.editReason,
                        startHistory.location,
                        startHistory.country,
                        fragment.rightHandleTime,
                        startHistory.odometer,
                        startHistory.odometerSource)
                break
            } else if (history.startTime >= fragment.rightHandleTime) {
                break
            }
        }
    }

    /**
     * Rewrites the span over the selected entry; fragment.selectedHistory must be non-null here.
     */
    private fun applyEdit(eventType: EventType?) {
        val index = HistoryUtils.findIndexForTime(fragment.histories, fragment.leftHandleTime)
        val startHistory = fragment.histories[index]

        //the history block that the left marker is in has been changed to a new type
        if (startHistory === fragment.selectedHistory || startHistory.eventType !== eventType) {
            fragment.saveEditedEvent(fragment.selectedHistory!!, fragment.appContext, fragment.userSession, fragment.leftHandleTime, eventType,
                    true, (fragment.reasonSpinner.selectedItem as EditReason).reason,
                    fragment.location, fragment.country, fragment.odometer, fragment.odometerSource, RecordOrigin.Driver)
        } else {
            // The left handle lies in another entry already of the chosen type, which covers the
            // start, so the selected entry is only marked inactive.
            copyHistory(fragment.selectedHistory)
        }

        for (i in index + 1..fragment.histories.size - 1) {
            val history = fragment.histories[i]

            if (!history.isActive) continue
            // Already handled above and must not be counted again in the walk.
            if (history === fragment.selectedHistory) continue

            if (history.startTime < fragment.rightHandleTime && history.effectiveEnd <= fragment.rightHandleTime) {
                copyHistory(history)
            } else if (history.effectiveEnd > fragment.rightHandleTime) {
                // The entry crossing rightHandleTime merges into the edit when it has the same
                // type. Otherwise it is saved again starting at rightHandleTime with its own type,
                // editability, reason, location, odometer and origin.
                if (history.eventType === eventType) {
                    copyHistory(history)
                } else {
                    fragment.saveEditedEvent(history, fragment.appContext, fragment.userSession, fragment.rightHandleTime,
                            history.eventType, history.isEditable, history.editReason,
                            history.location, history.country, history.odometer, history.odometerSource, history.recordOrigin)
                }

                break
            } else if (history.startTime >= fragment.rightHandleTime) {
                break
            }
        }
    }

    /**
     * deleteEvents uses this id-based call; the other actions use copyHistory, which passes a copy
     * to markInactive.
     */
    private fun deleteHistory(rawHistory: IDriverHistory?) {
        if (rawHistory != null) DriverHistoryManager(fragment.userSession).deactivateHistory(rawHistory.id)
    }

    /**
     * Both helpers ignore null, so callers can pass the nullable selectedHistory directly.
     */
    private fun copyHistory(rawHistory: IDriverHistory?) {
        if (rawHistory != null) DriverHistoryManager(fragment.userSession).markInactive(rawHistory.copy())
    }
}
