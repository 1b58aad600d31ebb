/*
 * Drives the main hours-of-service tile. It shows the driver, vehicle, trailers, country flag,
 * current duty status and a colour-coded time-remaining or break clock. Taps on the tile and on
 * the configurable dashboard buttons become dialogs, activities or saved events. Handler messages
 * that re-post themselves refresh the display: the whole tile every 60 seconds, and the
 * time-remaining clock or the break clock every second. An Rx interval can take over as a count-up
 * ticker. onResume starts every refresh and listener, and onPause stops them all. Results from
 * dialogs opened with setTargetFragment return through onActivityResult, keyed by the companion's
 * request codes, and HOS algorithm changes arrive through onHosAlgChanged, which switches between
 * break and time-remaining refresh.
 */
package app.hos.refresh

import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.AnimResIds
import app.AppColors
import app.DrawableRes
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.meltaza.ClickDebouncer
import app.dialogs.AlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.driverhistory.EventFactory
import app.belrovan.pdf.PdfGenerateFragment
import app.event.VbusDataEvent
import hos.rules.exemptions.HosExceptionChecks
import app.request.ServerRequestType
import com.solnonia.drivertraq.dialogs.ChooseDriverDialog
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog
import com.solnonia.drivertraq.dialogs.ExceptionDialog
import com.solnonia.drivertraq.dialogs.GainTimeDialog
import com.solnonia.drivertraq.dialogs.HosRecapDialog
import com.solnonia.drivertraq.dialogs.ShippingDocsDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorDialogFragment
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog
import com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog as StartBreakDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity
import com.solnonia.drivertraq.driver_options.DriverOptionActivity
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.fmcsa.transfer.VehicleSelectionDialog
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.activities.ShortHaulViolationActivityDialog
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.model.impl.TriSpan
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AppHelper
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.ButtonRegistry
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Fragment behind the HOS tile, and the listener for its own views, for HOS algorithm changes and
 * for PDF generation results; all of its UI work is expected on the main thread, where its
 * handlers and Rx ticks run.
 */
@Suppress("TooManyFunctions", "MagicNumber", "LongParameterList", "TotalLineLength", "LongMethod")
open class HosTileFragment : BaseVtFragment(),
    Handler.Callback,
    View.OnClickListener,
    OnHosAlgChangeListener,
    PdfGenerateFragment.ResultListener {

    /**
     * Holds the package-level entry points, message ids, dialog tags and request codes shared by
     * the methods below.
     */
    companion object {
        // Static accessors for the observer and timer classes of this fragment.
        @JvmStatic fun getRefreshHandler(f: HosTileFragment) = f.timerHandler
        @JvmStatic fun getTimeRemainingRefreshInterval(f: HosTileFragment) = f.timeRemainingRefreshInterval
        @JvmStatic fun resolveEventType(f: HosTileFragment, eventType: EventType) = f.effectiveEventType(eventType)
        @JvmStatic fun recordEvent(f: HosTileFragment, eventType: EventType, now: DateTime) = f.updateBreakCountdown(eventType, now)
        @JvmStatic fun updateUserTiles(f: HosTileFragment) = f.updateUI()
        /**
         * Clears every pending handler message and any count-up subscription before scheduling
         * again, so calling this repeatedly never stacks duplicate refresh chains.
         */
        @JvmStatic fun restartRefresh(f: HosTileFragment) { f.stopTimers(); f.resumeTimers() }
        /**
         * Replacing the session list changes what showSwitchDriverDialog sees; the tile is redrawn
         * at once so the new sessions show without waiting for the 60-second tick.
         */
        @JvmStatic fun updateLinkedSessions(f: HosTileFragment, sessions: List<IUserSession>) { f.userSessions = sessions; f.updateUI() }
        /**
         * The new registry takes effect only through configureButtons, which re-binds labels,
         * listeners, enabled state and visibility on the buttons found by tag.
         */
        @JvmStatic fun updateButtons(f: HosTileFragment, buttons: ButtonRegistry) { f.hosConfiguredButtons = buttons; f.configureButtons() }

        /**
         * The three ids must stay distinct, because removeMessages and hasMessages pick messages
         * by this value; scheduleBreakRefresh and scheduleTimeRemainingRefresh use the literals 0
         * and 2, which equal the break and time-remaining ids.
         */
        private const val BREAK_TIMER_UPDATE_MESSAGE_ID = 0
        private const val UI_TIMER_UPDATE_MESSAGE_ID = 1
        private const val TIME_REMAINING_UPDATE_MESSAGE_ID = 2
        /**
         * Dialog tags double as guards: changeDutyStatus looks these tags up and opens nothing
         * while either dialog is already in the fragment manager.
         */
        private const val DUTY_STATUS_CHANGE_DIALOG = "DutyStatusChangeDialog"
        private const val CONFIRM_UNCERTIFY_DIALOG_TAG = "ConfirmUncertifyDialog"
        /**
         * Request codes are passed to setTargetFragment and matched in onActivityResult; each must
         * be unique among the codes this fragment handles, or one result would be routed to the
         * wrong branch.
         */
        private const val REQUEST_CODE_ADD_EXCEPTION = 0
        private const val REQUEST_CODE_ADD_REMARKS = 1
        private const val REQUEST_CODE_CONFIRM_SEND_LOGS = 2
        private const val REQUREST_CODE_CHANGE_CYCLE_COUNTRY = 3
        private const val REQUEST_CODE_CREATE_HISTORY = 4
        private const val REQUEST_CODE_END_BREAK = 5
        private const val REQUEST_CODE_MANAGE_TRUCK = 6
        private const val REQUEST_CODE_SHIPPING_DOCS = 7
        /**
         * showSelectVehicleIfNeeded checks for a fragment with this tag so the required vehicle
         * picker is never shown twice.
         */
        private const val SELECT_VEHICLE_TAG = "selectVehicleTag"
        private const val REQUEST_CODE_START_BREAK = 8
        private const val COUNTRY_CYCLE_SELECTOR_DIALOG = "CountryCycleSelectorDialog"
    }

    /**
     * One-second period of the break clock chain while a break counts down.
     */
    private val breakRefreshInterval = Duration.standardSeconds(1)
    /**
     * Period of the full updateUI refresh chain.
     */
    private val uiRefreshInterval = Duration.standardSeconds(60)
    /**
     * One-second period of the time-remaining chain; also exposed through the companion for other
     * classes.
     */
    private val timeRemainingRefreshInterval = Duration.standardSeconds(1)

    private lateinit var coordinatorLayout: CoordinatorLayout

    private lateinit var countryFlagIV: ImageView
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var driverDailyUtil: DriverDailyUtil
    private lateinit var driverNameTV: TextView
    private lateinit var timeRemainingLL: LinearLayout
    private lateinit var trailerIdTV: TextView
    private lateinit var timeRemainingTV: TextView
    private lateinit var timeRemainingTitle: TextView
    private lateinit var timeConstraintTV: TextView
    private lateinit var equipmentUtil: EquipmentUtil
    private lateinit var eventFactory: EventFactory
    private lateinit var vehicleIdTV: TextView
    private lateinit var userUtils: UserPermissionChecker

    private var enableEldFeatures = false
    private lateinit var dutyHistoryLL: LinearLayout
    private lateinit var dutyStatusIconIV: ImageView
    private lateinit var dutyStatusTv: TextView
    private lateinit var endBreakBtn: Button
    private lateinit var startBreakBtn: Button
    private lateinit var resolver: ContentResolver
    private lateinit var hosConfiguredButtons: ButtonRegistry

    /**
     * Active count-up ticker, or null; cancelCountUpTimer disposes it and clears the field so that
     * at most one ticker runs.
     */
    private var countUpTimerSubscription: Disposable? = null

    private val TAG = javaClass.simpleName

    /**
     * The single PdfGenerateFragment used by this tile, found or created in onAttach and used when
     * certified logs lack a PDF.
     */
    private var pdfFragment: PdfGenerateFragment? = null

    /**
     * Pending 20-second follow-up of the break-over notification; replaced and disposed each time
     * a new alert is posted.
     */
    private var breakAlertTimeoutSubscription: Disposable? = null

    /**
     * Duty statuses in the order OffDuty, Sleeper, optional Driving, OnDuty, filled once in
     * onCreate.
     */
    private val eventTypeValues = ArrayList<EventType>()
    private lateinit var syncHelper: SyncRequestManager


    /**
     * Handler that carries the three refresh chains; its callback holds the fragment only weakly,
     * so queued messages do not keep a destroyed fragment alive.
     */
    private val timerHandler = Handler(
        WeakHandlerCallback(this)
    )

    /**
     * Handles the refresh messages for timerHandler. Each kind re-posts itself before doing its
     * work, so the work can cancel the next tick, as onBreakTick does.
     */
    private class WeakHandlerCallback(hosFrag: HosTileFragment) : Handler.Callback {

        // Weak reference; once the fragment is collected, get() returns null and the message is
        // ignored.
        private val hosFragmentRef: WeakReference<HosTileFragment> =
            WeakReference(hosFrag)

        // Returns true for a handled message, and also when the fragment is no longer added;
        // returns false when the fragment is gone or the id is unknown.
        override fun handleMessage(message: Message?): Boolean {
            val hosFrag = hosFragmentRef.get()
            hosFrag?.let {
                // A detached fragment has no views to update; the message is consumed without
                // re-posting, which ends that chain until resumeTimers starts it again.
                if (!hosFrag.isAdded) {
                    return true
                }

                when (message?.what) {
                    BREAK_TIMER_UPDATE_MESSAGE_ID -> {
                        // Re-posting comes first: onBreakTick may call
                        // scheduleTimeRemainingRefresh, which removes this freshly queued message
                        // and ends the break chain.
                        hosFrag.timerHandler.sendEmptyMessageDelayed(
                            BREAK_TIMER_UPDATE_MESSAGE_ID,
                            hosFrag.breakRefreshInterval.millis
                        )
                        hosFrag.onBreakTick()
                        return true
                    }

                    // Full tile refresh, repeated every uiRefreshInterval.
                    UI_TIMER_UPDATE_MESSAGE_ID -> {
                        hosFrag.timerHandler.sendEmptyMessageDelayed(
                            UI_TIMER_UPDATE_MESSAGE_ID,
                            hosFrag.uiRefreshInterval.millis
                        )
                        hosFrag.updateUI()
                        return true
                    }

                    // Per-second time-remaining update; it recomputes the daily and the effective
                    // status on each tick instead of caching them.
                    TIME_REMAINING_UPDATE_MESSAGE_ID -> {
                        hosFrag.timerHandler.sendEmptyMessageDelayed(
                            TIME_REMAINING_UPDATE_MESSAGE_ID,
                            hosFrag.timeRemainingRefreshInterval.millis
                        )

                        val now = DateTime.now()
                        val daily = hosFrag.hosAlg.getDailyAt(now)
                        val effectiveEventType =
                            hosFrag.effectiveEventType(hosFrag.hosAlg.firstHistory.eventType)
                        hosFrag.updateTimeRemainingDisplay(now, daily, effectiveEventType)
                        return true
                    }
                    else -> {}
                }
            }

            // Reached when the fragment reference is gone or the message id is not one of the
            // three.
            return false
        }
    }

    /**
     * Sessions shown as possible drivers; showSwitchDriverDialog needs more than one to offer a
     * switch.
     */
    private var userSessions: List<IUserSession> = ArrayList()

    /**
     * Content observer for the user, logged-in-user and account-property tables; registered in
     * onResume and unregistered in onPause. It is given this fragment and a Handler bound to the
     * creating thread's looper.
     */
    private val observer = ContentChangeObserver(this, Handler())

    /**
     * The dialog's result returns with request code REQUREST_CODE_CHANGE_CYCLE_COUNTRY.
     */
    private fun showCountryCycleSelector() {
        val dialog = CountryCycleSelectorDialogFragment()
        dialog.setTargetFragment(this, REQUREST_CODE_CHANGE_CYCLE_COUNTRY)
        dialog.show(requireFragmentManager(), COUNTRY_CYCLE_SELECTOR_DIALOG)
    }

    /**
     * Opens the start-break variant of the duty status dialog under DUTY_STATUS_CHANGE_DIALOG, the
     * same tag changeDutyStatus checks, so a status change cannot open on top of it.
     */
    private fun showStartBreakDialog() {
        val dialog = (StartBreakDialog.Companion).newInstance()
        dialog.setTargetFragment(this, REQUEST_CODE_START_BREAK)
        dialog.show(requireFragmentManager(), DUTY_STATUS_CHANGE_DIALOG)
    }

    /**
     * With one session or none there is nobody to switch to, so an error alert is shown instead of
     * the chooser; for example, two sessions open the chooser and one session shows
     * error_single_driver_cant_switch.
     */
    private fun showSwitchDriverDialog() {
        if (userSessions.size > 1) {
            val dialog = ChooseDriverDialog.newInstance()
            dialog.show(requireFragmentManager(), "SwitchDriver")
        } else {
            AlertDialogFragment
                .newInstance(
                    getString(StringRes.error_single_driver_cant_switch),
                    null, null, null
                )
                .show(requireFragmentManager(), null)
        }
    }

    /**
     * Opens the time-remaining clocks dialog with false as its argument; both the SHIFT_CYCLE
     * button and a tap on the time-remaining area use it.
     */
    private fun showTimeRemainingClocks() {
        val dialog = (TollRoadPrefsDialog.Companion).newInstance(false)
        dialog.show(requireFragmentManager(), "TimeRemainingClocks")
    }

    /**
     * Uses the HOS algorithm's local date for now, not the device date, so the dialog targets the
     * log day the algorithm considers current.
     */
    private fun showUncertifyDialog() {
        val localDate = hosAlg.getLocalDate(DateTime.now())
        val dialog = UncertifyLogDialog.newInstance(localDate)
        dialog.show(requireFragmentManager(), CONFIRM_UNCERTIFY_DIALOG_TAG)
    }

    /**
     * Switches from time-remaining mode to break mode. The per-second time-remaining chain is
     * dropped first so the two clocks do not write the same views on alternating ticks.
     */
    private fun scheduleBreakRefresh() {
        timerHandler.removeMessages(TIME_REMAINING_UPDATE_MESSAGE_ID)
        // In count-up mode the Rx ticker replaces the handler chain; otherwise any queued break
        // message is removed before one is posted, leaving exactly one pending.
        if (acctPropUtils.isBreakCountUpEnabled()) {
            startCountUpTimer()
        } else {
            timerHandler.removeMessages(0)
            timerHandler.sendEmptyMessageDelayed(
                0,
                breakRefreshInterval.millis
            )
        }
    }

    /**
     * Starts a one-second ticker on the main thread; the subscribe, dispose and tick callbacks are
     * each handed this fragment.
     */
    private fun startCountUpTimer() {
        // Disposing any previous ticker first keeps only one subscription alive.
        cancelCountUpTimer()
        countUpTimerSubscription =
            Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(CancelRefreshConsumer<Any>(this))
                .doOnDispose(ScheduleRefreshTask(this))
                .subscribe(DutyStatusUpdateConsumer<Any>(this))
    }

    /**
     * Called from onResume and restartRefresh. It restarts the 60-second UI chain and the
     * one-second time-remaining chain, then picks the break mode if one applies; removing before
     * sending leaves one pending message per kind.
     */
    private fun resumeTimers() {
        timerHandler.removeMessages(UI_TIMER_UPDATE_MESSAGE_ID)
        timerHandler.sendEmptyMessageDelayed(
            UI_TIMER_UPDATE_MESSAGE_ID,
            uiRefreshInterval.millis
        )

        timerHandler.removeMessages(TIME_REMAINING_UPDATE_MESSAGE_ID)
        timerHandler.sendEmptyMessageDelayed(
            TIME_REMAINING_UPDATE_MESSAGE_ID,
            timeRemainingRefreshInterval.millis
        )

        val eventType =
            hosAlg.firstHistory.eventType

        // A break in progress takes priority and removes the time-remaining chain just posted;
        // otherwise, with count-up enabled, an OffDuty or Sleeper status starts the ticker so
        // elapsed rest time is shown.
        if (HistoryUtils.isBreakInProgress(hosAlg)) {
            scheduleBreakRefresh()
        } else if (acctPropUtils.isBreakCountUpEnabled() &&
            (eventType == EventType.OffDuty || eventType == EventType.Sleeper)
        ) {
            startCountUpTimer()
        }
    }

    /**
     * Reverse of scheduleBreakRefresh: drops the break message, posts a time-remaining tick and
     * stops any count-up ticker.
     */
    private fun scheduleTimeRemainingRefresh() {
        timerHandler.removeMessages(0)
        timerHandler.sendEmptyMessageDelayed(
            2, timeRemainingRefreshInterval.millis
        )
        cancelCountUpTimer()
    }

    /**
     * Safe to call when nothing is running; the null check skips dispose.
     */
    private fun cancelCountUpTimer() {
        countUpTimerSubscription?.dispose()
        countUpTimerSubscription = null
    }

    private fun stopTimers() {
        // A null token removes every pending message and callback on this handler, so all three
        // refresh chains stop at once.
        timerHandler.removeCallbacksAndMessages(null)
        cancelCountUpTimer()
    }

    /**
     * Binds the registry's dashboard buttons, which are looked up in the whole activity content
     * view by a tag equal to the registry key. Keys with no matching view are skipped.
     */
    private fun configureButtons() {
        val activityView =
            requireActivity().findViewById<View>(android.R.id.content)
        hosConfiguredButtons.mainDashboardButtons.allButtons.forEach { entry ->
            (activityView.findViewWithTag<View>(entry.key) as Button?)?.let { button ->
                val buttonType = entry.value.type

                button.text = entry.value.getLabel(appContext)
                button.setOnClickListener(this)
                // A button is enabled only when its own rule allows it and ELD features are on, so
                // a non-driver sees every registry button disabled.
                button.isEnabled = isButtonEnabled(buttonType) && enableEldFeatures
                applyButtonVisibility(buttonType, button)
            }
        }

        dutyHistoryLL.isEnabled = enableEldFeatures
        timeRemainingLL.isEnabled = enableEldFeatures
        endBreakBtn.isEnabled = enableEldFeatures
        // The start-break button follows the duty status through updateBreakButtons only when ELD
        // features are on; otherwise it is forced off.
        if (enableEldFeatures) {
            updateBreakButtons(DateTime.now())
        } else {
            startBreakBtn.isEnabled = false
        }
    }

    /**
     * Recomputes everything on the tile from the HOS algorithm at the current instant, then
     * refreshes the clock, the break buttons and the dashboard buttons.
     */
    private fun updateUI() {
        val now = DateTime.now()
        val daily = hosAlg.getDailyAt(now)
        driverNameTV.text =
                userUtils.getUserDisplayName(userPrefs.userId)
        // The elvis applies inside the else branch: ELD off gives "N/A", ELD on with no asset
        // gives the "none" string.
        vehicleIdTV.text = if (!enableEldFeatures) "N/A" else daily.asset?.name
            ?: appContext.resources.getString(StringRes.none)

        trailerIdTV.text = if (enableEldFeatures) {
            if (daily.assetList.isEmpty()) {
                appContext.resources.getString(StringRes.none)
            } else {
                // joinToString uses its default ", " separator, so trailers A and B show as "A,
                // B".
                daily.assetList.joinToString { asset -> asset.name }
            }
        } else {
            "N/A"
        }

        // Only USA and Canada have flags here; for any other country the previous image stays in
        // place.
        if (userPrefs.getCountry() == Country.USA) {
            countryFlagIV.setImageDrawable(
                ResourcesCompat.getDrawable(resources, DrawableRes.ic_us_flag, null)
            )
        } else if (userPrefs.getCountry() == Country.Canada) {
            countryFlagIV.setImageDrawable(
                ResourcesCompat.getDrawable(resources, DrawableRes.ic_ca_flag, null)
            )
        }

        // Duty status text comes from the effective status, so a last history entry marked off or
        // on duty overrides the raw first-history type.
        val effectiveEventType = effectiveEventType(hosAlg.firstHistory.eventType)
        dutyStatusTv.text = VehicleBusHelper.getStringResourceByName(
            appContext, effectiveEventType.labelResourceName, ""
        )
        updateTimeRemainingDisplay(now, daily, effectiveEventType)
        updateBreakButtons(now)
        configureButtons()
    }

    /**
     * Asks for confirmation before emailing certified logs, with the count put into the message; a
     * positive answer returns through REQUEST_CODE_CONFIRM_SEND_LOGS. With no certified day, an
     * error alert is shown instead.
     */
    private fun confirmEmailDriverLogs() {
        if (getCertifiedDailies().isNotEmpty()) {
            val msg = String.format(
                getString(StringRes.warning_email_driver_logs_message),
                getCertifiedDailies().size
            )
            val title = getString(StringRes.warning_email_driver_logs_title)
            val dialog =
                ConfirmationDialog.newInstance(
                    title,
                    msg,
                    getString(StringRes.proceed),
                    getString(StringRes.cancel)
                )
            dialog.setTargetFragment(
                this,
                REQUEST_CODE_CONFIRM_SEND_LOGS
            )
            dialog.show(requireFragmentManager(), "ConfirmationDialog")
        } else {
            AlertDialogFragment.newInstance(
                getString(StringRes.error_no_certified_logs_title),
                getString(StringRes.error_no_certified_logs_message),
                null,
                null
            )
                .show(fragmentManager!!, tag)
        }
    }

    /**
     * Collects locked dailies from today backwards. The look-back is the larger of the
     * country-based limit for today's daily and the account's hosLogDays.
     */
    private fun getCertifiedDailies(): List<IDriverDaily> {
        val dailies = ArrayList<IDriverDaily>()

        val now = DateTime.now()
        val today = hosAlg.getLocalDate(now)
        val todaysDaily = hosAlg.getDaily(today)
        val days: Int =
                max(
                    DriverDailyUtil.maxDaysFor(todaysDaily, userPrefs.getCountry()),
                    acctPropUtils.hosLogDays
                )
        // The range is inclusive, so days + 1 dailies are checked; with days = 7 that is today and
        // the 7 days before it.
        for (i in 0..days) {
            val day = today.minusDays(i)
            val daily = hosAlg.getDaily(day)
            // Only locked dailies count as certified; unlocked days are skipped, not ended on.
            if (daily.isLocked) {
                dailies.add(daily)
            }
        }

        return dailies
    }

    /**
     * One break-clock tick. While the break still has time left it only refreshes the buttons;
     * once the break ends or its remaining time reaches zero, it returns to time-remaining mode
     * and raises the break-over alert.
     */
    private fun onBreakTick() {
        var now = DateTime.now()
        // Truncating to whole seconds keeps span arithmetic and the displayed clock on second
        // boundaries.
        now = DateTimeUtils.truncateToSecond(now)
        updateBreakButtons(now)

        val breakSpan = hosAlg.getPreviousSpan(now)
        val breakInProgress = HistoryUtils.isBreakInProgress(hosAlg)
        // For example, 00:05:00 left with a break in progress keeps the chain going; Duration.ZERO
        // left, or no break, falls through to the switch and the alert.
        if (breakSpan.left > Duration.ZERO && breakInProgress) {
            return
        }
        scheduleTimeRemainingRefresh()
        showBreakOverAlert(now)
    }

    /**
     * Treats the first history entry's type as the current status, as the rest of the class does.
     */
    private fun isDriving(): Boolean {
        return (hosAlg.firstHistory.eventType == EventType.Driving)
    }

    /**
     * A certified day must be uncertified before inspection work starts, so a locked daily opens
     * the uncertify dialog instead of the DVIR form picker.
     */
    private fun openDvirOrUncertify() {
        val now = DateTime.now()
        if (hosAlg.getDailyAt(now).isLocked) {
            showUncertifyDialog()
        } else {
            startActivity(
                Intent(activity, SelectDvirFormActivity::class.java)
            )
        }
    }

    /**
     * Handler.Callback implementation with the same three message kinds and the same
     * re-post-then-work order as WeakHandlerCallback; it always returns false.
     */
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            BREAK_TIMER_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(
                    BREAK_TIMER_UPDATE_MESSAGE_ID,
                    breakRefreshInterval.millis
                )

                onBreakTick()
            }

            UI_TIMER_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(
                    UI_TIMER_UPDATE_MESSAGE_ID,
                    uiRefreshInterval.millis
                )

                updateUI()
            }

            TIME_REMAINING_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(
                    TIME_REMAINING_UPDATE_MESSAGE_ID,
                    timeRemainingRefreshInterval.millis
                )

                val now = DateTime.now()
                val today = hosAlg.getDailyAt(now)
                val effectiveEventType =
                    effectiveEventType(hosAlg.firstHistory.eventType)
                updateTimeRemainingDisplay(now, today, effectiveEventType)
            }
        }
        return false
    }

    /**
     * Routes dialog results by request code. Today's daily and its exception checks are computed
     * up front for the end-break and shipping-docs branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val now = DateTime.now()
        val today = hosAlg.getDailyAt(now)
        val exceptions = HosExceptionChecks(today, hosAlg.country)
        when (requestCode) {
            REQUEST_CODE_END_BREAK -> {
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // Ending a break under the asphalt exception records a driving event and under
                    // the hazmat attendance exception a hazmat event, both built from the sticky
                    // VbusDataEvent; otherwise the driver picks the next status in the duty status
                    // dialog.
                    if (exceptions.hasAsphaltBreakException()) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                        eventFactory.createDrivingEvent(userSession, vbusData, DateTime.now()).save()
                    } else if (exceptions.hasHazMatAttendanceBreak()) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                        eventFactory.createHazMatEvent(userSession, vbusData, DateTime.now()).save()
                    } else {
                        changeDutyStatus(null)
                    }
                }
            }

            REQUEST_CODE_ADD_EXCEPTION -> {
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Toast.makeText(
                        activity,
                        getString(StringRes.alert_exception_saved),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            REQUEST_CODE_ADD_REMARKS -> {
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Toast.makeText(
                        activity,
                        getString(StringRes.alert_remark_added),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            REQUEST_CODE_CONFIRM_SEND_LOGS -> {
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // The certified list is recomputed here, so a day certified or uncertified
                    // while the dialog was open is counted as it is now.
                    processCertifiedLogs(getCertifiedDailies())
                }
            }

            REQUEST_CODE_MANAGE_TRUCK -> {
                // Only the neutral button leads on to the equipment management screen.
                if (resultCode == DialogInterface.BUTTON_NEUTRAL) {
                    startActivity(Intent(activity, EquipmentActivity::class.java))
                }
            }

            REQUEST_CODE_SHIPPING_DOCS -> when (resultCode) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Missing extras become empty strings before they are stored, so prefs and the
                    // daily never receive null.
                    val manifestNumber = data?.getStringExtra("manifestNumber")
                    val shipperCommodity = data?.getStringExtra("shipperCommodity")

                    userPrefs.setManifestNumber(manifestNumber ?: "")
                    userPrefs.setShipperCommodity(shipperCommodity ?: "")

                    // The manifest number is written to the daily's trailer field and the
                    // commodity to its firmwareVersion field, then the daily is saved and an
                    // incremental preference sync is requested.
                    today.trailer = manifestNumber ?: ""
                    today.firmwareVersion = shipperCommodity ?: ""
                    driverDailyUtil.updateDaily(userSession, today)
                    syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)

                    // Each linked co-driver session receives a copy of the updated daily.
                    userSession.linkedSessions.forEach {
                        driverDailyUtil.copyPrimaryToCoDriver(it, today)
                    }

                    Toast.makeText(
                        activity,
                        getString(StringRes.alert_shipping_docs_saved),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Sets up the shared resolver and exactly one PdfGenerateFragment per fragment manager, found
     * by tag or created and added here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps this instance across configuration changes so its handlers, subscriptions and
        // pdfFragment reference survive rotation.
        retainInstance = true
        AppHelper.INSTANCE.enableStrictMode()

        resolver = appContext.contentResolver

        pdfFragment = requireFragmentManager()
            .findFragmentByTag("pdfDriverTraqFragment") as PdfGenerateFragment?

        if (pdfFragment == null) {
            // A new headless fragment gets this fragment as listener; one found by tag is reused
            // as it is, without setListener being called again.
            val fragment = PdfGenerateFragment.PdfFactory
                .newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF)
            fragment.setListener(this)
            val transaction = requireFragmentManager().beginTransaction()
            transaction.add(fragment, "pdfDriverTraqFragment")
            transaction.commit()
            pdfFragment = fragment
        }
    }

    /**
     * Dashboard buttons are dispatched by their registry tag; views without a registry tag are
     * dispatched by id.
     */
    override fun onClick(view: View) {
        // A rapid click is dropped only while the fragment is resumed.
        if (ClickDebouncer.INSTANCE.isRapidClick() && isResumed) {
            return
        }
        // The tag is cast to String; a tag with no registry entry yields a null type and falls
        // through to the id-based branch.
        var type : ButtonRegistry.ButtonType? =
            view.tag?.let { tag ->
                hosConfiguredButtons.mainDashboardButtons.getButton(tag as String)?.type
            }
        if (type != null) {
            val now = DateTime.now()
            val activeDate = hosAlg.getLocalDate(now)
            when (type) {
                ButtonRegistry.ButtonType.ROADSIDE_INSPECTION -> {
                    startActivity(Intent(requireContext(), RoadsideInspectionStartActivity::class.java))
                }
                ButtonRegistry.ButtonType.OPTIONS -> {
                    startActivity(Intent(activity, DriverOptionActivity::class.java))
                }
                ButtonRegistry.ButtonType.DATA_TRANSFER -> {
                    // An AOBRD vehicle emails certified logs; any other mode, or no current asset,
                    // opens vehicle selection for data transfer.
                    if (RegulationMode.AOBRD == appState.currentAsset?.regulationMode) {
                        confirmEmailDriverLogs()
                    } else {
                        val fragment = VehicleSelectionDialog.newInstance()
                        fragment.show(requireFragmentManager(), "SelectVehicleToTransferDialog")
                    }
                }
                ButtonRegistry.ButtonType.DVIR -> openDvirOrUncertify()
                ButtonRegistry.ButtonType.GAIN_TIME -> {
                    val gainDialog = GainTimeDialog.newInstance()
                    gainDialog.show(requireFragmentManager(), "GainTimeAt")
                }
                ButtonRegistry.ButtonType.DOCUMENT -> {
                    val driverDocumentListActivityIntent = Intent(activity, DriverDocumentListActivity::class.java)
                    startActivity(driverDocumentListActivityIntent)
                }
                // canEditDate shows the uncertify dialog and returns false for a locked day, so
                // exceptions, remarks and shipping docs can only be added to an uncertified day.
                ButtonRegistry.ButtonType.EXCEPTION -> if (canEditDate(activeDate)) {
                    val excpDialog = ExceptionDialog.newInstance(getString(StringRes.add_exception), activeDate)
                    excpDialog.setTargetFragment(this, REQUEST_CODE_ADD_EXCEPTION)
                    excpDialog.show(requireFragmentManager(), "AddException")
                }
                ButtonRegistry.ButtonType.LOGON_CODRIVER -> {
                    val intent = Intent(activity, StartMainActivity::class.java)
                    val bundle = Bundle()

                    bundle.putBoolean("is_add_codriver", true)
                    intent.putExtras(bundle)

                    startActivity(intent)
                }
                ButtonRegistry.ButtonType.LOGS -> {
                    // Only a MainActivityDrawer host has a logs drawer; in any other activity the
                    // button does nothing.
                    if (activity is MainActivityDrawer) {
                        (activity as MainActivityDrawer).toggleLogsDrawer()
                    }
                }
                ButtonRegistry.ButtonType.SWITCH_CODRIVER -> showSwitchDriverDialog()
                ButtonRegistry.ButtonType.REMARK -> if (canEditDate(activeDate)) {
                    val dialog = DriverOptionRemarkDialog.newInstance()
                    dialog.setTargetFragment(this, REQUEST_CODE_ADD_REMARKS)
                    dialog.show(requireFragmentManager(), "AddRemarks")
                }
                // Closes the hosting activity.
                ButtonRegistry.ButtonType.RETURN_TO_HOS -> {
                    activity?.finish()
                }
                ButtonRegistry.ButtonType.SHIPPING_DOCS -> if (canEditDate(activeDate)) {
                    val title = getString(StringRes.enter_shipping_docs)
                    val dialog = ShippingDocsDialog.newInstance(title)
                    dialog.setTargetFragment(this, REQUEST_CODE_SHIPPING_DOCS)
                    dialog.show(requireFragmentManager(), "EnterShipmentID")
                }
                ButtonRegistry.ButtonType.SHIFT_CYCLE -> showTimeRemainingClocks()
                ButtonRegistry.ButtonType.RECAP -> {
                    val dialog = HosRecapDialog.newInstance()
                    dialog.show(requireFragmentManager(), "HosRecapDialog")
                }
                ButtonRegistry.ButtonType.EQUIPMENT -> {
                    val dialog = SwitchEquipmentDialog.newInstance(
                        true, null, true, SwitchEquipmentDialog.DialogAction.SWITCH
                    )
                    dialog.setTargetFragment(
                        this,
                        REQUEST_CODE_MANAGE_TRUCK
                    )
                    dialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                }
                else -> {
                }
            }
        } else {
            when (view.id) {
                IdRes.countryFlagIV -> {
                    showCountryCycleSelector()
                }

                // Ignored while the settings drawer is open; otherwise it opens the status change
                // prefilled with the current type.
                IdRes.dutyStatusLL -> {
                    val drawerOpen = activity is MainActivityDrawer &&
                                (activity as MainActivityDrawer).isSettingsDrawerOpen()
                    if (!drawerOpen) {
                        changeDutyStatus(hosAlg.firstHistory.eventType)
                    }
                }

                IdRes.endBreakBtn -> {
                    val now = DateTime.now()
                    val span = hosAlg.getPreviousSpan(now)
                    var msg = getString(StringRes.confirm_end_break_message)
                    // Any remaining break time prepends the break_not_complete line; for example,
                    // 10 minutes left gives "break_not_complete" then the confirm message on the
                    // next line.
                    if (span.left > Duration.ZERO) {
                        msg = getString(StringRes.break_not_complete) + "\n" + msg
                    }
                    val title = getString(StringRes.end_break)
                    val dialog = ConfirmationDialog.newInstance(title, msg)
                    dialog.setTargetFragment(this, REQUEST_CODE_END_BREAK)
                    dialog.show(requireFragmentManager(), TAG)
                }

                IdRes.startBreakBtn -> {
                    showStartBreakDialog()
                }

                IdRes.timeRemainingELL -> {
                    showTimeRemainingClocks()
                }

                // Tapping the truck, trailer or either driver image opens the equipment switch for
                // today's log date, but only when ELD features are enabled.
                IdRes.trailerIdTV, IdRes.truckIdTV, IdRes.driverImageIV2, IdRes.driverImageIV3 -> {
                    if (enableEldFeatures) {
                        val today = hosAlg.getDailyAt(DateTime.now())
                        val dialog = SwitchEquipmentDialog.newInstance(
                            true, today.localDate, true, SwitchEquipmentDialog.DialogAction.SWITCH
                        )
                        dialog.setTargetFragment(this,
                            HosTileFragment.REQUEST_CODE_MANAGE_TRUCK
                        )
                        dialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                    }
                }
            }
        }
    }

    /**
     * Runs before onCreateView, which relies on userUtils being set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventTypeValues.add(EventType.OffDuty)
        eventTypeValues.add(EventType.Sleeper)
        // Driving is included only for an active session.
        if (userSession.isActive) eventTypeValues.add(EventType.Driving)
        eventTypeValues.add(EventType.OnDuty)

        devicePrefs = appComponent.devicePrefs
        driverDailyUtil = appComponent.driverDailyUtil
        equipmentUtil = appComponent.equipmentUtil
        eventFactory = appComponent.getEventFactory()
        userUtils = appComponent.userUtils
        syncHelper = appComponent.syncHelper
    }

    /**
     * Inflates the tile and binds its views. enableEldFeatures and the button registry are read
     * here, so they are current after each recreation of the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            LayoutRes.fragment_drivertraq_main_hos_tile, container, false
        )

        enableEldFeatures = userUtils.isDriver(userPrefs)
        // The registry depends on screen orientation, so landscape and portrait can expose
        // different dashboard buttons.
        hosConfiguredButtons = acctPropUtils.getHosConfiguredButtons(appContext.resources.configuration.orientation)
        // Copies the app state's sessions so later changes to that collection do not alter this
        // list.
        userSessions = ArrayList(appState.sessions)

        coordinatorLayout = rootView.findViewById(IdRes.snackbarPosition)

        countryFlagIV = rootView.findViewById(IdRes.countryFlagIV)
        driverNameTV = rootView.findViewById(IdRes.driverNameTV)
        timeRemainingLL = rootView.findViewById(IdRes.timeRemainingELL)
        trailerIdTV = rootView.findViewById(IdRes.trailerIdTV)
        timeRemainingTV = rootView.findViewById(IdRes.timeRemainingTV)
        timeRemainingTitle = rootView.findViewById(IdRes.timeRemainingTitle)
        timeConstraintTV = rootView.findViewById(IdRes.timeConstraintTV)
        vehicleIdTV = rootView.findViewById(IdRes.truckIdTV)
        // The driver images are only needed for their click listener, so they are not kept as
        // fields.
        val driverImageIV2 = rootView.findViewById<ImageView>(IdRes.driverImageIV2)
        val driverImageIV3 = rootView.findViewById<ImageView>(IdRes.driverImageIV3)

        dutyHistoryLL = rootView.findViewById(IdRes.dutyStatusLL)
        dutyStatusIconIV = rootView.findViewById(IdRes.dutyStatusIconIV)
        dutyStatusTv = rootView.findViewById(IdRes.dutyStatusTV)
        endBreakBtn = rootView.findViewById(IdRes.endBreakBtn)
        startBreakBtn = rootView.findViewById(IdRes.startBreakBtn)

        countryFlagIV.setOnClickListener(this)
        dutyHistoryLL.setOnClickListener(this)
        timeRemainingLL.setOnClickListener(this)
        endBreakBtn.setOnClickListener(this)
        startBreakBtn.setOnClickListener(this)
        vehicleIdTV.setOnClickListener(this)
        trailerIdTV.setOnClickListener(this)
        driverImageIV2.setOnClickListener(this)
        driverImageIV3.setOnClickListener(this)

        return rootView
    }

    /**
     * Stops everything onResume starts: timers, the HOS listener and the content observer, so no
     * refresh runs while paused.
     */
    override fun onPause() {
        super.onPause()
        stopTimers()
        hosAlgUpdateManager.removeListener(this)
        resolver.unregisterContentObserver(observer)
    }

    /**
     * Restarts the refresh chains, listens for HOS and table changes, redraws once immediately and
     * then checks whether a vehicle must be chosen.
     */
    override fun onResume() {
        super.onResume()
        resumeTimers()
        hosAlgUpdateManager.addListener(this)
        // notifyForDescendants is false, so only changes reported on these exact URIs reach the
        // observer.
        resolver.registerContentObserver(
            VtContract.UserTable.accessor.uri, false, observer
        )
        resolver.registerContentObserver(
            VtContract.LoggedInUserTable.accessor.uri, false, observer
        )
        resolver.registerContentObserver(VtContract.AccountPropertyTable.accessor.uri, false, observer)
        updateUI()
        showSelectVehicleIfNeeded()
    }

    /**
     * Opens a mandatory vehicle picker when ELD features and vehicle selection are on, no picker
     * is already shown, the driver is not driving, no asset is known, and "none" was not chosen
     * for this user. Each check returns early.
     */
    protected open fun showSelectVehicleIfNeeded() {
        if (!enableEldFeatures || !userPrefs.isVehicleSelectionEnabled()) {
            return
        }

        if (requireFragmentManager().findFragmentByTag(SELECT_VEHICLE_TAG) != null) {
            return
        }

        if (isDriving()) {
            return
        }

        // Falls back to the asset on the daily for the device's current date when the app state
        // has no current asset.
        var asset = appState.currentAsset
        if (asset == null) {
            val today = LocalDate.now()
            asset = hosAlg.getDaily(today).asset
        }

        if (asset == null && devicePrefs.isVehicleNoneSelected(userServerId)) {
            return
        }

        // The dialog cannot be cancelled, so the driver must choose; its result returns with
        // REQUEST_CODE_MANAGE_TRUCK.
        if (asset == null) {
            val dialog = SwitchEquipmentDialog.newInstance(
                true, null, true, SwitchEquipmentDialog.DialogAction.SELECT, null
            )
            dialog.setTargetFragment(this, REQUEST_CODE_MANAGE_TRUCK)
            dialog.isCancelable = false
            dialog.show(requireFragmentManager(), SELECT_VEHICLE_TAG)
        }
    }

    /**
     * Shows start-break by default; during a break it swaps in end-break and writes the break
     * duration into the clock text.
     */
    private fun updateBreakButtons(now: DateTime) {
        // Count-up mode shows time used in the previous span, countdown mode shows time left.
        val previousSpan = if (acctPropUtils.isBreakCountUpEnabled()) {
            hosAlg.getPreviousSpan(now).used
        } else {
            hosAlg.getPreviousSpan(now).left
        }
        val eventType =
            hosAlg.firstHistory.eventType

        startBreakBtn.visibility = View.VISIBLE
        endBreakBtn.visibility = View.GONE
        if (HistoryUtils.isBreakInProgress(hosAlg)) {
            timeRemainingTV.text = TimeFormatter.instance.formatDurationShort(previousSpan)
            endBreakBtn.visibility = View.VISIBLE
            startBreakBtn.visibility = View.GONE
        } else {
            // Can only have a break in On Duty
            startBreakBtn.isEnabled = eventType != EventType.OffDuty &&
                eventType != EventType.Sleeper &&
                eventType != EventType.WaitingAtSite
        }
    }

    /**
     * Opens the status change only while attached and resumed and when neither the status dialog
     * nor the uncertify dialog is already showing, so repeated taps cannot stack dialogs. A locked
     * today leads to uncertify first.
     */
    private fun changeDutyStatus(eventType: EventType?) {
        if (activity != null &&
            isResumed &&
            requireFragmentManager().findFragmentByTag(DUTY_STATUS_CHANGE_DIALOG) == null &&
            requireFragmentManager().findFragmentByTag(CONFIRM_UNCERTIFY_DIALOG_TAG) == null
        ) {
            val now = DateTime.now()
            val today = hosAlg.getLocalDate(now)
            if (hosAlg.getDaily(today).isLocked) {
                showUncertifyDialog()
            } else {
                showDutyStatusChange(eventType)
            }
        }
    }

    /**
     * Documents and DVIR buttons are shown or hidden by account properties; the data transfer
     * button is relabelled for AOBRD vehicles; other types keep their visibility.
     */
    private fun applyButtonVisibility(buttonType: ButtonRegistry.ButtonType?, button: Button) {
        if (buttonType == null) return
        when (buttonType) {
            ButtonRegistry.ButtonType.DOCUMENT -> {
                button.visibility = if (acctPropUtils.isShowDocuments()) View.VISIBLE else View.GONE
            }
            ButtonRegistry.ButtonType.DVIR -> {
                button.visibility = if (acctPropUtils.isDvirUiEnabled()) View.VISIBLE else View.GONE
            }
            ButtonRegistry.ButtonType.DATA_TRANSFER -> {
                if (RegulationMode.AOBRD == appState.currentAsset?.regulationMode) {
                    button.setText(StringRes.ri_email_logs_btn)
                }
            }
            else -> {
                // Not relevant buttons. Ignore.
            }
        }
    }

    /**
     * Dates whose daily has no pdfToken are generated first; for example, three certified days
     * with one missing token generate a PDF for that one date and send no email yet, while an
     * empty list emails immediately.
     */
    private fun processCertifiedLogs(dailies: List<IDriverDaily>) {
        val logsListToPdf = dailies
            .asSequence()
            .filter { it.pdfToken == null }
            .map { it.localDate }
            .toList()

        if (logsListToPdf.isEmpty()) {
            driverDailyUtil.emailLogs(userSession, dailies)
        } else {
            pdfFragment?.generate(logsListToPdf)
        }
    }

    /**
     * Both co-driver buttons depend on team driving being enabled; every other known type is
     * enabled, and a null type is disabled.
     */
    private fun isButtonEnabled(buttonType: ButtonRegistry.ButtonType?): Boolean {
        if (buttonType == null) return false
        return when (buttonType) {
            ButtonRegistry.ButtonType.SWITCH_CODRIVER -> acctPropUtils.isTeamDrivingEnabled()
            ButtonRegistry.ButtonType.LOGON_CODRIVER -> acctPropUtils.isTeamDrivingEnabled()
            else -> true
        }
    }

    /**
     * The last history entry overrides the given type: off duty gives OffDuty, on duty gives
     * OnDuty, and off duty wins if both flags are set. Otherwise the argument is returned as it
     * is.
     */
    private fun effectiveEventType(eventType: EventType): EventType {
        val isOff = hosAlg.lastHistory.isOffDuty
        val isOn = hosAlg.lastHistory.isOnDuty
        if (isOff) return EventType.OffDuty
        if (isOn) return EventType.OnDuty
        return eventType
    }

    /**
     * The prefill type may be null, as when ending a break; results return with
     * REQUEST_CODE_CREATE_HISTORY.
     */
    private fun showDutyStatusChange(eventType: EventType?) {
        val dialog = DutyStatusChangeDialog.factory.newInstance(eventType)
        dialog.setTargetFragment(
            this,
            REQUEST_CODE_CREATE_HISTORY
        )
        dialog.show(requireFragmentManager(), DUTY_STATUS_CHANGE_DIALOG)
    }

    /**
     * Computes the shortest of five remaining limits, labels which limit it is and colours the
     * clock by thresholds. Off-duty-like states, exemptions and breaks override the colour; an
     * active break hands the display to the break views.
     */
    private fun updateTimeRemainingDisplay(
        now: DateTime,
        daily: IDriverDaily,
        effectiveEventType: EventType
    ) {
        // The thresholds line up by index with the two colour arrays: under 1 hour is red, under 3
        // hours amber, under the formatter's maximum green.
        val timeRemainingBreakThresholds = arrayOf(
            Duration.standardHours(1),
            Duration.standardHours(3),
            TimeFormatter.instance.getMaxDuration()
        )

        val timeRemainingColorsMaterial = intArrayOf(
            AppColors.time_remaining_material_red,
            AppColors.time_remaining_material_amber,
            AppColors.time_remaining_material_green
        )

        val timeRemainingColorsStateful = intArrayOf(
            DrawableRes.stateful_time_remaining_red,
            DrawableRes.stateful_time_remaining_amber,
            DrawableRes.stateful_time_remaining_green
        )

        val exceptions = HosExceptionChecks(daily, hosAlg.getCountry())

        // Without the on-duty-time exception this limit is the formatter's maximum duration, so it
        // can only be the minimum when every other limit is at least as large.
        var onDutyTimeLeftTillBreak: Duration = if (exceptions.hasOnDutyTimeRemaining()
        ) {
            hosAlg.getOffDutySpan(now, daily).left
        } else {
            TimeFormatter.instance.getMaxDuration()
        }

        val sleeperTimeLeftTillBreak =
            hosAlg.getSleeperSpan(now, daily).left
        val dutySpan =
            hosAlg.getOnDutySpan(now, daily)
        val onDutyTimeLeftBeforeExceedingCycleLimit = dutySpan.left
        val drivingTimeLeftTillBreak =
            hosAlg.getDrivingSpan(now, daily).left
        val personalUseLimitLeft =
            hosAlg.getPersonalUseSpan(now, daily).left

        var shortestTimeRemaining = DateTimeUtils.minOfAll(
            onDutyTimeLeftTillBreak,
            sleeperTimeLeftTillBreak,
            drivingTimeLeftTillBreak,
            onDutyTimeLeftBeforeExceedingCycleLimit,
            personalUseLimitLeft
        )

        // Ties resolve in branch order. For example, driving 45m left with the others larger gives
        // duty_time_in_shift; on-duty-till-break equal to sleeper gives on_duty_time_till_break.
        var timeConstraintText: String =
            if (shortestTimeRemaining == onDutyTimeLeftTillBreak) {
                getString(StringRes.on_duty_time_till_break)
            } else if (shortestTimeRemaining == sleeperTimeLeftTillBreak) {
                getString(StringRes.drive_time_in_shift)
            } else if (shortestTimeRemaining == drivingTimeLeftTillBreak ||
                shortestTimeRemaining == onDutyTimeLeftBeforeExceedingCycleLimit
            ) {
                getString(StringRes.duty_time_in_shift)
            } else {
                getString(StringRes.duty_time_in_cycle)
            }

        // The default is green, which remains when the exemption branch sets zero or when the
        // shortest time is not below the maximum duration.
        var color = timeRemainingColorsMaterial[2]
        var durationBackground = timeRemainingColorsStateful[2]

        val hasOnDutyExemption = exceptions.isNoLogExempt()
        val hasShortHaulExemption = exceptions.isShortHaulExempt()
        val lastEvent = hosAlg.lastHistory
        var timeConstraintVisibility = View.VISIBLE

        // The no-log exemption without short haul shows zero on the default green background.
        if (hasOnDutyExemption && !hasShortHaulExemption) {
            shortestTimeRemaining = Duration.ZERO
        } else {
            // Non-driving states, a hazmat break start and a break in progress show a stopped gray
            // clock at zero with the constraint label hidden.
            if (effectiveEventType.isOffDutyType() ||
                (effectiveEventType === EventType.Sleeper) ||
                (effectiveEventType === EventType.WaitingAtSite) ||
                HistoryUtils.isHazMatBreakStart(lastEvent) ||
                HistoryUtils.isBreakInProgress(lastEvent)
            ) {
                color = AppColors.time_remaining_material_stopped
                durationBackground = DrawableRes.stateful_time_remaining_gray
                shortestTimeRemaining = Duration.standardHours(0)
                timeConstraintVisibility = View.INVISIBLE
            } else {
                // Short haul always reports the cycle duty limit. A negative remainder raises the
                // warning activity unless the session is dirty.
                if (hasShortHaulExemption) {
                    timeConstraintText = getString(StringRes.duty_time_in_shift)
                    if ((onDutyTimeLeftBeforeExceedingCycleLimit < Duration.ZERO) && !userSession.isDirty) {
                        showShortHaulWarning(dutySpan)
                    }

                    shortestTimeRemaining =
                        onDutyTimeLeftBeforeExceedingCycleLimit
                }

                // Picks the first threshold the time is under; for example, 2h30m is not under 1h
                // but is under 3h, so index 1 gives amber, and a negative remainder gives red.
                for (i in timeRemainingBreakThresholds.indices) {
                    if (shortestTimeRemaining < timeRemainingBreakThresholds[i]) {
                        durationBackground = timeRemainingColorsStateful[i]
                        color = timeRemainingColorsMaterial[i]
                        break
                    }
                }
            }
        }

        timeRemainingTitle.setText(StringRes.main_hos_time_remaining)
        timeRemainingTV.text = TimeFormatter.instance.formatDurationHms(shortestTimeRemaining)

        timeConstraintTV.text = timeConstraintText
        timeConstraintTV.visibility = timeConstraintVisibility
        timeConstraintTV.clearAnimation()

        timeRemainingLL.setBackgroundResource(durationBackground)

        // A running break overrides what was just drawn: count-up mode draws the elapsed-status
        // view, and countdown mode draws the break countdown while time is left in the break.
        if (HistoryUtils.isBreakInProgress(hosAlg)) {
            if (acctPropUtils.isBreakCountUpEnabled()) {
                timeConstraintTV.visibility = View.INVISIBLE
                timeConstraintTV.clearAnimation()
                updateStatusDisplay(effectiveEventType, now)
            } else {
                if (hosAlg.getPreviousSpan(now).left != Duration.ZERO) {
                    timeRemainingTV.text =
                        TimeFormatter.instance.formatDurationHms(shortestTimeRemaining)
                    timeConstraintTV.clearAnimation()
                    updateBreakCountdown(effectiveEventType, now)
                }
            }
        }
        val durationColor = ContextCompat.getColor(appContext, color)
        // The stopped colour tints the status icon with the dedicated stopped colour instead of
        // the clock colour; MULTIPLY darkens the icon toward that tint.
        if (color == AppColors.time_remaining_material_stopped) {
            dutyStatusIconIV.setColorFilter(
                ContextCompat.getColor(appContext, AppColors.duty_status_stopped),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            dutyStatusIconIV.setColorFilter(durationColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Shows the break countdown: elapsed time on the clock, end-break visible, and a milestone
     * label for an OffDuty or Sleeper break. The background turns red with blinking text when no
     * time is left, otherwise amber.
     */
    private fun updateBreakCountdown(effectiveEventType: EventType, now: DateTime) {
        val blinkAnimation = AnimationUtils.loadAnimation(appContext, AnimResIds.blink_text)
        var timeConstraintString: String
        val breakDuration = hosAlg.getPreviousSpan(now).used
        timeRemainingTitle.setText(StringRes.break_time_title)
        val drivingDuration = hosAlg.getPreviousSpan(now).used
        val timeRemaining = hosAlg.getPreviousSpan(now).left
        timeRemainingTV.text = TimeFormatter.instance.formatDurationShort(drivingDuration)
        endBreakBtn.visibility = View.VISIBLE
        startBreakBtn.visibility = View.GONE
        // Milestones are checked from longest to shortest, so the largest one reached wins; for
        // example, 9h off duty in Canada gives break_8h_complete and 11h in the USA gives
        // break_10h_complete. Below every milestone the label stays on_break.
        if (effectiveEventType === EventType.OffDuty &&
            HistoryUtils.isBreakInProgress(hosAlg)
        ) {
            timeConstraintString = getString(StringRes.on_break)
            if (userPrefs.getCountry() === Country.Canada) {
                when {
                    breakDuration >= Duration.standardHours(72) -> {
                        timeConstraintString =
                            getString(StringRes.break_72h_complete)
                    }
                    breakDuration >= Duration.standardHours(36) -> {
                        timeConstraintString =
                            getString(StringRes.break_36h_complete)
                    }
                    breakDuration >= Duration.standardHours(24) -> {
                        timeConstraintString =
                            getString(StringRes.break_24h_complete)
                    }
                    breakDuration >= Duration.standardHours(8) -> {
                        timeConstraintString =
                            getString(StringRes.break_8h_complete)
                    }
                    breakDuration >= Duration.standardHours(2) -> {
                        timeConstraintString =
                            getString(StringRes.break_2h_complete)
                    }
                    breakDuration >= Duration.standardMinutes(30) -> {
                        timeConstraintString =
                            getString(StringRes.break_halfhour_complete)
                    }
                }
            } else if (userPrefs.getCountry() === Country.USA || userPrefs.getCountry() === Country.Mexico) {
                when {
                    breakDuration >= Duration.standardHours(34) -> {
                        timeConstraintString =
                            getString(StringRes.break_34h_complete)
                    }
                    breakDuration >= Duration.standardHours(10) -> {
                        timeConstraintString =
                            getString(StringRes.break_10h_complete)
                    }
                    breakDuration >= Duration.standardHours(2) -> {
                        timeConstraintString =
                            getString(StringRes.break_2h_complete)
                    }
                    breakDuration >= Duration.standardMinutes(30) -> {
                        timeConstraintString =
                            getString(StringRes.break_halfhour_complete)
                    }
                }
            }

            timeConstraintTV.text = timeConstraintString
            timeConstraintTV.visibility = View.VISIBLE
            // Blinking starts only when no animation is already attached, so repeated ticks do not
            // restart it; the red background applies only then.
            if (timeConstraintTV.animation == null && timeRemaining == Duration.standardSeconds(
                    0
                )
            ) {
                timeConstraintTV.startAnimation(blinkAnimation)
                timeRemainingLL.setBackgroundResource(DrawableRes.stateful_time_remaining_red)
            } else {
                timeRemainingLL.setBackgroundResource(
                    DrawableRes.stateful_time_remaining_amber
                )
            }
        } else if (effectiveEventType === EventType.Sleeper &&
            HistoryUtils.isBreakInProgress(hosAlg)
        ) {
            // Sleeper breaks use shorter milestone sets: 10h, 8h or 2h in Canada, and 8h or 2h in
            // the USA and Mexico.
            timeConstraintString = getString(StringRes.on_break)
            if (userPrefs.getCountry() === Country.Canada) {
                when {
                    breakDuration >= Duration.standardHours(10) -> {
                        timeConstraintString =
                            getString(StringRes.break_10h_complete)
                    }
                    breakDuration >= Duration.standardHours(8) -> {
                        timeConstraintString =
                            getString(StringRes.break_8h_complete)
                    }
                    breakDuration >= Duration.standardHours(2) -> {
                        timeConstraintString =
                            getString(StringRes.break_2h_complete)
                    }
                }
            } else if (userPrefs.getCountry() === Country.USA || userPrefs.getCountry() === Country.Mexico) {
                when {
                    breakDuration >= Duration.standardHours(8) -> {
                        timeConstraintString =
                            getString(StringRes.break_8h_complete)
                    }
                    breakDuration >= Duration.standardHours(2) -> {
                        timeConstraintString =
                            getString(StringRes.break_2h_complete)
                    }
                }
            }

            timeConstraintTV.text = timeConstraintString
            timeConstraintTV.visibility = View.VISIBLE
            if (timeConstraintTV.animation == null && timeRemaining == Duration.standardSeconds(
                    0
                )
            ) {
                timeConstraintTV.startAnimation(blinkAnimation)
                timeRemainingLL.setBackgroundResource(DrawableRes.stateful_time_remaining_red)
            } else {
                timeRemainingLL.setBackgroundResource(
                    DrawableRes.stateful_time_remaining_amber
                )
            }
        }
    }

    /**
     * Posts the break-over notification with the alarm sound when the user enabled break alerts. A
     * 30-minute limit uses the fixed message; any other limit is formatted into the hour message,
     * for example 2h as formatHourMin of two hours.
     */
    private fun showBreakOverAlert(now: DateTime) {
        if (!userPrefs.isBreakAlertEnabled()) {
            return
        }

        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val breakSpan = hosAlg.getPreviousSpan(now)
        val duration = breakSpan.limit

        val message: String
        if (duration == Duration.standardMinutes(30)) {
            message = getString(StringRes.alert_break_over_message)
        } else {
            val shortMessage = appContext.getString(StringRes.alert_break_over_message_hour)
            val timeMessage = TimeFormatter.instance.formatHourMin(duration)
            message = String.format(shortMessage, timeMessage)
        }

        // A wake lock is taken before notifying so the alert is raised while the device would
        // otherwise sleep.
        VehicleBusHelper.acquireWakeLock(
            appContext, tag = "VtApp: BreakAlert"
        )
        val notificationBuilder =
            NotificationCompat.Builder(requireContext(), "vt_alert_channel")
        notificationBuilder.setSmallIcon(DrawableRes.vt_alert)
        notificationBuilder.setContentTitle(getString(StringRes.alert_break_over_title))
        notificationBuilder.setContentText(message)
        notificationBuilder.setSound(uri)

        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
        // Notification id 0 is reused, so a new alert replaces the previous one instead of adding
        // another.
        notificationManagerCompat.notify(0, notificationBuilder.build())

        // Any earlier timeout is disposed so only the latest alert's 20-second follow-up, which
        // receives the notification manager, is pending.
        val alertTimeout = Duration.standardSeconds(20)
        breakAlertTimeoutSubscription?.dispose()
        breakAlertTimeoutSubscription =
            Observable.timer(alertTimeout.millis, TimeUnit.MILLISECONDS)
                .subscribe(RefreshConsumer<Any>(notificationManagerCompat))
    }

    /**
     * Returns true for an unlocked day. A locked day shows the uncertify dialog and returns false,
     * so callers open their editor only on true.
     */
    private fun canEditDate(date: LocalDate): Boolean {
        val daily = hosAlg.getDaily(date)
        if (daily.isLocked) {
            val dialog = UncertifyLogDialog.newInstance(date)
            dialog.show(requireFragmentManager(), CONFIRM_UNCERTIFY_DIALOG_TAG)
            return false
        }
        return true
    }

    /**
     * Shows the over-limit message with the duty span's limit formatted in; skipped unless
     * resumed, so a background refresh cannot launch it.
     */
    private fun showShortHaulWarning(dutySpan: TriSpan) {
        if (!isResumed) {
            return
        }
        val locale = Locale.getDefault()
        val message = appContext.getString(StringRes.short_haul_warning)
        val overageMessage = String.format(
            locale, message, TimeFormatter.instance.formatHourMin(dutySpan.limit)
        )

        val intent = Intent(appContext, ShortHaulViolationActivityDialog::class.java)
        intent.putExtra("MESSAGE", overageMessage)
        // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK; without
        // it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }

    /**
     * Redraws, then reconciles the refresh mode with the new state: break chain on or off,
     * count-up ticker on or off, and a local broadcast when an active session is not driving.
     */
    override fun onHosAlgChanged(hosAlg: IHosAlgorithm) {
        updateUI()

        val effectiveEventType =
            hosAlg.firstHistory.eventType
        val breakInProgress =
            HistoryUtils.isBreakInProgress(hosAlg)

        // A pending break message with no break running means the break just ended, so
        // time-remaining mode is restored and the buttons are updated.
        if (timerHandler.hasMessages(BREAK_TIMER_UPDATE_MESSAGE_ID) && !breakInProgress) {
            scheduleTimeRemainingRefresh()
            updateBreakButtons(DateTime.now())
        }

        // A break that has started but has no break chain yet gets one.
        if (breakInProgress && !timerHandler.hasMessages(BREAK_TIMER_UPDATE_MESSAGE_ID)) {
            scheduleBreakRefresh()
        }

        // Uses the first history type from the passed algorithm, without the effective-type
        // override, to decide whether the count-up ticker runs.
        if (acctPropUtils.isBreakCountUpEnabled() &&
            (effectiveEventType == EventType.OffDuty ||
                effectiveEventType == EventType.Sleeper)
        ) {
            startCountUpTimer()
        } else {
            cancelCountUpTimer()
        }

        // Only the broadcast action is sent, with no extras; receivers match on the action string.
        if (userSession.isActive && effectiveEventType != EventType.Driving) {
            val intent = Intent("STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION")
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
        }
    }

    /**
     * Count-up display: break elapsed time, off-duty elapsed time from the next span, or sleeper
     * elapsed time from the first history entry. The background is gray until a completion turns
     * it green and starts the blinking label.
     */
    private fun updateStatusDisplay(effectiveEventType: EventType, now: DateTime) {
        var durationBackground = DrawableRes.stateful_time_remaining_gray
        val blinkAnimation = AnimationUtils.loadAnimation(appContext, AnimResIds.blink_text)
        if (HistoryUtils.isBreakInProgress(hosAlg)) {
            timeRemainingTitle.setText(StringRes.break_time_title)
            val drivingDuration = hosAlg.getPreviousSpan(now).used
            timeRemainingTV.text = TimeFormatter.instance.formatDurationShort(drivingDuration)
            endBreakBtn.visibility = View.VISIBLE
            startBreakBtn.visibility = View.GONE

            val timeLeft = hosAlg.getPreviousSpan(now).left
            // A negative remaining time marks completion; exactly zero still counts as not
            // completed here.
            if (timeLeft.millis < 0) {
                timeConstraintTV.setText(StringRes.break_completed)
                timeConstraintTV.visibility = View.VISIBLE
                if (timeConstraintTV.animation == null) {
                    timeConstraintTV.startAnimation(blinkAnimation)
                }
                durationBackground = DrawableRes.stateful_time_remaining_green
            }
            timeRemainingLL.setBackgroundResource(durationBackground)
        } else if (effectiveEventType === EventType.OffDuty) {
            timeRemainingTitle.setText(StringRes.off_duty_time_title)
            val nextSpan = hosAlg.getNextSpan(now)
            val offDutyDuration = nextSpan.used
            timeRemainingTV.text = TimeFormatter.instance.formatDurationShort(offDutyDuration)
            val timeLeft = nextSpan.left
            if (timeLeft.millis < 0) {
                timeConstraintTV.setText(StringRes.off_duty_completed)
                timeConstraintTV.visibility = View.VISIBLE
                if (timeConstraintTV.animation == null) {
                    timeConstraintTV.startAnimation(blinkAnimation)
                }
                durationBackground = DrawableRes.stateful_time_remaining_green
            }
            timeRemainingLL.setBackgroundResource(durationBackground)
        } else if (effectiveEventType === EventType.Sleeper) {
            timeRemainingTitle.setText(StringRes.sleeper_time_title)

            // Sleeper time is measured as the duration of the current first history entry at now.
            val lastHistory = hosAlg.getFirstHistory()
            val sleeperDuration = lastHistory.durationAt(now)
            timeRemainingTV.text = TimeFormatter.instance.formatDurationShort(sleeperDuration)
            // For example, 3h asleep formats the completed message with "2 hrs", 9h with "8 hrs",
            // and under 2h leaves the label unchanged on gray.
            if (sleeperDuration >= Duration.standardHours(2)) {
                var sleeperDurationText = ""
                if (sleeperDuration >= Duration.standardHours(8)) {
                    val locale = Locale.getDefault()
                    val shortMessage = appContext.getString(StringRes.sleeper_completed)
                    sleeperDurationText = String.format(locale, shortMessage, "8 hrs")
                } else {
                    val locale = Locale.getDefault()
                    val shortMessage = appContext.getString(StringRes.sleeper_completed)
                    sleeperDurationText = String.format(locale, shortMessage, "2 hrs")
                }
                timeConstraintTV.text = sleeperDurationText
                timeConstraintTV.visibility = View.VISIBLE
                if (timeConstraintTV.animation == null) {
                    timeConstraintTV.startAnimation(blinkAnimation)
                }
                durationBackground = DrawableRes.stateful_time_remaining_green
            }
            timeRemainingLL.setBackgroundResource(durationBackground)
        }
    }

    // PdfGenerateFragment.ResultListener
    override fun onResult(code: Int, pdfToken: String, editDate: LocalDate) {
        // Emails only while the PDF fragment reports it is generating, re-reading the certified
        // dailies instead of using the callback's token and date.
        if (pdfFragment?.isGenerating == true) {
            val dailies = getCertifiedDailies()
            driverDailyUtil.emailLogs(userSession, dailies)
        }
    }

    override fun onError(errorMessage: String) {
    }
}
