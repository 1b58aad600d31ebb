/*
 * Handles the confirm action of a duty status change dialog: onComplete either starts a break or
 * checks the entered event and hands it off for saving. The session, preferences, HOS algorithm
 * and today's driver daily are read once when the presenter is built, so it must be created while
 * a foreground session exists and keeps the day it was created on. Saving runs on a new background
 * thread through DutyStatusSaveAction, which reads the presenter's private state through the
 * companion accessors.
 */
package com.solnonia.drivertraq.dialogs.dutystatus

import android.content.Context
import android.widget.Toast
import app.R
import app.di.component.AppComponent
import app.driverhistory.EventFactory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.BreakRules
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HistoryUtils
import org.joda.time.DateTime
import kotlin.concurrent.thread

/**
 * Presenter for the duty status change view
 */
class DutyStatusPresenter constructor(
    private val view: DutyStatusView,
    private val model: DutyStatusChangeModel,
    private val eventFactory: EventFactory,
    appComponent: AppComponent
) : ActionCallback {

    private val context: Context = appComponent.applicationContext
    private val applicationState: UserSessionManager = appComponent.applicationState
    private val driverDailyUtil: DriverDailyUtil = appComponent.driverDailyUtil
    private val syncHelper: SyncRequestManager = appComponent.syncHelper

    private val userSession = applicationState.requireForegroundSession()
    private val userPreferences = userSession.userPreferenceUtil
    private val hosAlgorithm = userSession.hosAlgUpdateManager.hosAlgorithm
    /**
     * Resolved once at construction from the current time, so a dialog left open across a day
     * boundary still refers to the earlier day.
     */
    private val driverDaily = hosAlgorithm.getDaily(hosAlgorithm.getLocalDate(DateTime.now()))

    interface ActionListener

    private fun finishCreatingEvent() {
        // A missing daily log is created first only when the session and this daily share the same
        // day boundaries.
        if (HistoryUtils.hasSameDayBoundaries(userSession, driverDaily))
            checkDailyLogPresent()

        view.hideKeyboard()
        Toast.makeText(context, context.getString(R.string.alert_created_new_event), Toast.LENGTH_SHORT).show()

        // The save runs off the calling thread, so the toast above appears before the save has
        // run, not after it succeeds.
        thread(block = DutyStatusSaveAction(this))
    }

    /**
     * Returns true when an input error was found and shown; callers stop on true and go on only on
     * false.
     */
    private fun validateInputs(): Boolean {
        when (model.eventType) {
            // If we're changing to a Driving event, make sure they added an odometer reading
            EventType.Driving -> {
                val odometerKm = model.odometerKm
                // NaN marks a missing odometer reading; the error text is shown through the
                // location field.
                if (odometerKm.isNaN()) {
                    val msg = context.getString(R.string.scd_odometer_error)
                    view.setLocation(msg)
                    return true
                }
            }
            else -> {}
        }

        applicationState.selectedAsset?.let {
            if (it.regulationMode == RegulationMode.ELD) {
                // In ELD mode the trimmed location needs at least 5 characters, e.g. " Rd 1 "
                // trims to "Rd 1" (4) and is rejected.
                if (model.location.trim().length < 5) {
                    val msg = context.getString(R.string.es_error_message_location_too_short)
                    view.setLocation(msg)
                    return true
                }
            }
        }

        return false
    }

    private fun startBreak() {
        val duration = BreakRules.getBreakDuration(userPreferences.country, model.breakId)
        val eventType = BreakRules.getBreakEventType(userPreferences.country, model.breakId)

        userPreferences.setAutoLogout(model.shouldSetAlarm)
        userPreferences.breakDuration = duration

        view.hideKeyboard()

        Toast.makeText(context, context.resources.getString(R.string.alert_break_time_started), Toast.LENGTH_SHORT)
            .show()

        // Unlike a normal status event, the break event is created on the calling thread.
        BreakRules.createBreakEvent(
            userSession,
            hosAlgorithm,
            eventType,
            "Starting ${model.breakNote} Break",
            eventFactory
        )
    }

    private fun checkDailyLogPresent() {
        val isCreated = DriverDailyUtil.createDailyForDate(userSession, driverDaily.localDate)
        // When no daily could be created the dialog is dismissed, but finishCreatingEvent still
        // goes on to the toast and the save.
        if (!isCreated) view.dismissDialog()
    }

    override fun onComplete() {
        // Order matters: a break skips all validation, and both Driving checks run before
        // validateInputs.
        if (model.isStartBreak) {
            startBreak()
            return
        }

        if (model.eventType === EventType.Driving && !userSession.isActive) {
            view.refresh()
            return
        }

        if (model.eventType === EventType.Driving && applicationState.selectedAsset == null) {
            view.showProgress()
            return
        }

        if (validateInputs()) return

        // Stamped only after validation passes, so the event time is the moment of confirmation.
        model.timestamp = DateTime.now()
        finishCreatingEvent()
    }

    companion object {
        // Static accessors for DutyStatusSaveAction.
        @JvmStatic fun getModel(p: DutyStatusPresenter) = p.model
        @JvmStatic fun getUserSession(p: DutyStatusPresenter) = p.userSession
        @JvmStatic fun getEventFactory(p: DutyStatusPresenter) = p.eventFactory
        @JvmStatic fun getDriverDaily(p: DutyStatusPresenter) = p.driverDaily
        @JvmStatic fun getDriverDailyUtil(p: DutyStatusPresenter) = p.driverDailyUtil
        @JvmStatic fun getSyncHelper(p: DutyStatusPresenter) = p.syncHelper
    }
}
