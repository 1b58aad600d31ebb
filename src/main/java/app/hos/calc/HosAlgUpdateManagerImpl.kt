/*
 * Keeps one HOS algorithm built from the driver's active history events and the daily cache,
 * rebuilds it whenever dailies or history change, and alerts the driver to violations or warnings
 * that newly appear. refresh() has to run first, because it creates historyCache and sets hosAlg,
 * and the change callbacks and checks read both. Each change callback updates its cache under a
 * lock and takes a snapshot of history events that are not in the future. It then launches
 * rebuildAlgorithm on a single-thread dispatcher, which recalculates from the earliest changed
 * time and posts the result to the main looper. Warnings already alerted are remembered per
 * first-history id, so each one alerts once.
 */
package app.hos.calc

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.DrawableRes
import app.RawIds
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverWarning
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos_integration.util.IntegrationPointsPublisher
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.model.IDriverDailyCache
import com.solnonia.vtlib.model.IHosAlgUpdateManager
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender
import com.solnonia.vtlib.services.service_violation.DriverViolationActivityDialog
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * The context is used only for its application context, and vtDevicePrefs and driverCalcDbHelper
 * only feed the algorithm factory and history syncer built below.
 */
class HosAlgUpdateManagerImpl(context: Context, private val userSession: IUserSession, private val acctPropUtil: HosAccountProperties,
                              private val appUtils: VehicleBusHelper, private val driverDailyUtil: DriverDailyUtil,
                              private val dailyCache: IDriverDailyCache, private val driverStatusSender: DriverStatusSender,
                              private val integrationPointsPublisher: IntegrationPointsPublisher, vtDevicePrefs: VtDevicePreferences,
                              driverCalcDbHelper: DriverCalcDbHelper, private val driverHistoryDbHelper: DriverHistoryDao) : IHosAlgUpdateManager {

    private val logTag = HosAlgUpdateManagerImpl::class.java.simpleName

    private val appContext: Context = context.applicationContext

    private val ruleEnabled: Boolean = this.userSession.isLoggingOut

    /**
     * The set is handed out by getChangeListeners, and a copy-on-write set lets iteration on one
     * thread proceed while addListener or removeListener change it on another.
     */
    private val changeListeners = CopyOnWriteArraySet<OnHosAlgChangeListener>()

    /**
     * Read once at construction; onHistoryChanges skips any event whose driverId differs from this
     * value.
     */
    private val driverId = userSession.userPreferenceUtil.lastSyncId

    /**
     * Maps a first-history id to the warnings already alerted for it; checkViolations creates an
     * empty TreeSet the first time an id is seen.
     */
    private val shownWarnings = LongSparseArray<Set<IDriverWarning>>()

    private val driverCalc = HosAlgorithmFactory(driverCalcDbHelper, dailyCache, driverDailyUtil, userSession, vtDevicePrefs)

    private val historyCalc: HistoryCalcSyncer = HistoryCalcSyncer(driverCalcDbHelper, userSession)

    /**
     * Volatile so that an algorithm assigned on the coroutine thread is seen by callers of
     * hosAlgorithm on other threads; reading it before refresh() throws because it is lateinit.
     */
    @Volatile
    lateinit var hosAlg: IHosAlgorithm

    override val hosAlgorithm: IHosAlgorithm
        get() = hosAlg

    private var eventType: EventType? = null

    /**
     * The same id is used to post in showNotification and to cancel in showViolationDialog, so
     * each alert replaces the previous notification.
     */
    private val notificationId = 123

    /**
     * A single thread runs rebuilds and violation checks one at a time in submission order, so two
     * rebuilds never assign hosAlg concurrently.
     */
    private val coroutineScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Recomputed on every read, e.g. hosSyncDays of 14 gives midnight today minus 14 days.
     */
    private val retentionCutoff: DateTime
        get() {
            val dataRetentionDays = acctPropUtil.hosSyncDays
            return DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays)
        }

    /**
     * Replaced by a new synchronized map on each refresh(); the map object itself is also the lock
     * taken by the synchronized blocks below.
     */
    private lateinit var historyCache: MutableMap<Long, IDriverHistory>

    override fun refresh() {
        // Starts at farFuture and only moves earlier through minOf, so with no history and a
        // locked or absent last daily the recalculation starts at farFuture.
        var lockedDate = TimeFormatter.instance.farFuture
        val allDailies = dailyCache.all
        // Events stamped after now are left out of both the cache and the algorithm.
        val historyList = driverHistoryDbHelper.getActiveByUser(driverId).filter { it.timestamp <= DateTime.now() }
        historyCache = Collections.synchronizedMap(HashMap<Long, IDriverHistory>())
        for (event: IDriverHistory in historyList) {
            historyCache[event.id] = event
        }
        // The first element in the DAO's order gives the recalculation start; its timestamp
        // replaces farFuture.
        val minHistory = historyList.firstOrNull()
        if (minHistory != null) {
            lockedDate = DateTimeUtils.minOf(lockedDate, minHistory.timestamp)
        } else {
            // Without history an unlocked daily still has to be recalculated.
            val maxDaily = allDailies.sortedWith(DriverDailyComparator()).lastOrNull()
            if (maxDaily != null && !maxDaily.isLocked) {
                lockedDate = DateTimeUtils.minOf(lockedDate, maxDaily.signedDate)
            }
        }

        // The algorithm is assigned before syncCanadaDailies, which recalculates it from
        // lockedDate in place.
        this.hosAlg = driverCalc.createAlgorithm(userSession.userPreferenceUtil.country, historyList)

        syncCanadaDailies(hosAlg, dailyCache, lockedDate)
    }

    /**
     * Recalculates from the algorithm's current time and compares the first history's calc from
     * before and after to find violations and warnings that were not there before.
     */
    private fun checkViolations() {
        val firstHistory = hosAlg.firstHistory

        // A first history stamped at the epoch means there is no real event to check, so nothing
        // is recalculated.
        if (firstHistory.timestamp == DateTime(0L)) return

        val oldAlgTime = hosAlg.currentTime
        val oldFirstDailyInfo = hosAlg.getDailyAt(oldAlgTime).date

        if (shownWarnings[firstHistory.id] == null) {
            shownWarnings.put(firstHistory.id, TreeSet())
        }

        val oldWarnings = ArrayList(shownWarnings[firstHistory.id])
        val shownWarningsKey = firstHistory.id

        val oldCalc = firstHistory.calc

        // The algorithm is recalculated first so that historyCalc syncs the new results, not the
        // stale ones.
        hosAlg.recalculateFrom(oldAlgTime)
        historyCalc.recalculate(hosAlg.history, oldAlgTime)
        val newFirstDaily = hosAlg.getDailyAt(oldAlgTime)
        val newDailyInfo = newFirstDaily.date

        // Both dates null counts as unchanged, and null against non-null counts as changed; only a
        // changed date updates the daily.
        if (if (oldFirstDailyInfo != null) !oldFirstDailyInfo.isEqual(newDailyInfo) else newDailyInfo != null) {
            driverDailyUtil.updateDaily(userSession, newFirstDaily)
        }

        val newCalc = firstHistory.calc
        val newViolations = TreeSet(newCalc.violations)
        val newWarnings = TreeSet<IDriverWarning>(newCalc.warnings)

        // Set differences keep only new items, e.g. old violations {A} and new {A, B} leave {B}.
        newViolations.removeAll(oldCalc.violations)
        newWarnings.removeAll(oldCalc.warnings)
        // Also drops warnings already alerted for this first history, so a warning that disappears
        // and returns does not alert again.
        newWarnings.removeAll(oldWarnings)

        // Violations take precedence, and only the first item in TreeSet order is shown while the
        // whole set is published. Warnings are recorded as shown only on the warning branch.
        if (newViolations.size > 0) {
            val firstViolation = newViolations.first()
            alertDriver(appContext, firstViolation.title, firstViolation.message)
            integrationPointsPublisher.sendDriverViolationUpdate(userSession, newViolations)
        } else if (newWarnings.size > 0) {
            oldWarnings.addAll(newWarnings)
            shownWarnings.put(shownWarningsKey, TreeSet<IDriverWarning>(oldWarnings))
            val firstWarning = newWarnings.first()
            alertDriver(appContext, firstWarning.title, firstWarning.message)
            integrationPointsPublisher.sendDriverWarningUpdate(userSession, newWarnings)
        }
    }

    override fun removeListener(listener: OnHosAlgChangeListener) {
        changeListeners.remove(listener)
    }

    /**
     * Recalculates baseAlg from lockedDate and returns the same instance. For Canada with the lock
     * screen enabled, it also updates each cached daily whose date changed.
     */
    private fun syncCanadaDailies(baseAlg: IHosAlgorithm, dailyCache: IDriverDailyCache, lockedDate: DateTime): IHosAlgorithm {
        // Remember each daily's date so that dailies changed by the recalculation can be updated.
        val dailyBookmarks = HashMap<LocalDate, DateTime?>()
        val userPrefs = userSession.userPreferenceUtil
        // Bookmarks are taken before recalculation, because afterwards the cached dailies may
        // already carry new dates.
        if (baseAlg.country == Country.Canada && userPrefs.isLockScreenEnabled) {
            for (daily in dailyCache.values()) {
                dailyBookmarks[daily.getLocalDate()] = daily.date
            }
        }

        baseAlg.recalculateFrom(lockedDate)

        if (baseAlg.country == Country.Canada && baseAlg.userPreferenceUtil.isLockScreenEnabled) {
            for (dailyIdentifier in dailyBookmarks.entries) {
                val daily = dailyCache.getByDate(dailyIdentifier.key)
                val dailyDate = daily.date
                val preCalcDate = dailyIdentifier.value
                // Both null is equal, and exactly one null is unequal; otherwise isEqual compares
                // instants, so a date moving from 08:00 to 09:00 triggers updateDaily with false.
                val equalDates =
                    if (dailyDate == null && preCalcDate == null) true else (dailyDate != null && preCalcDate != null) && (preCalcDate.isEqual(
                        dailyDate
                    ))
                if (!equalDates) {
                    driverDailyUtil.updateDaily(userSession, daily, false)
                }
            }
        }

        return baseAlg
    }

    /**
     * Builds a fresh algorithm, recalculates it from startTime, assigns it and posts it to the
     * main thread. withContext keeps all of this on the single worker thread even when a caller
     * starts elsewhere.
     */
    suspend fun rebuildAlgorithm(historyList: List<IDriverHistory>, startTime: DateTime) {
        withContext(coroutineScope) {
            val newAlgorithm = driverCalc.createAlgorithm(userSession.userPreferenceUtil.country, historyList)
            hosAlg = syncCanadaDailies(newAlgorithm, dailyCache, startTime)
            postAlgorithm(hosAlg)
        }
    }

    /**
     * Runs the violation check and then posts the current algorithm, both on the worker thread.
     */
    override suspend fun updateSuspend() {
        withContext(coroutineScope) {
            checkViolations()
            postAlgorithm(hosAlg)
        }
    }

    /**
     * Created dailies always lower the start time, while updated dailies lower it only when their
     * exceptions or start time differ from the cached copy.
     */
    override fun onDailyChanges(dailyChanges: ModelChanges<IDriverDaily>) {
        if (!dailyChanges.hasChanges()) {
            return
        }

        var minChangeTime = TimeFormatter.instance.farFuture

        synchronized(dailyCache) {
            for (created in dailyChanges.createList) {
                minChangeTime = DateTimeUtils.minOf(minChangeTime, created.signedDate)
            }
            dailyCache.saveAll(dailyChanges.createList)
            for (updated in dailyChanges.updateList) {
                // The cached copy must be read before saveAll on the update list overwrites it, or
                // the comparison would always find them equal.
                val cached = dailyCache.getByDate(updated.getLocalDate())
                if (updated.exceptions != cached.exceptions || updated.getStartTime() != cached.getStartTime()) {
                    minChangeTime = DateTimeUtils.minOf(minChangeTime, updated.signedDate)
                }
            }
            dailyCache.saveAll(dailyChanges.updateList)
            dailyCache.removeAll(dailyChanges.deleteList)
        }

        // A copied list is passed to the rebuild, so cache changes made afterwards do not affect
        // that rebuild.
        val historyList = ArrayList<IDriverHistory>()
        synchronized(historyCache) {
            historyList.addAll(historyCache.values.filter { it.timestamp <= DateTime.now() })
        }

        // Launched without waiting, so this method returns before the algorithm is rebuilt.
        CoroutineScope(coroutineScope).launch {
            rebuildAlgorithm(historyList, minChangeTime)
        }
    }

    /**
     * Applies created, updated and deleted history for this driver to the cache, then rebuilds
     * from the earliest affected timestamp. Every created or updated event lowers the start time,
     * even one carrying a deletedDate.
     */
    override fun onHistoryChanges(historyChanges: ModelChanges<IDriverHistory>) {
        if (!historyChanges.hasChanges()) {
            // nothing to do
            return
        }

        var minChangeTime = TimeFormatter.instance.farFuture
        val historyList = ArrayList<IDriverHistory>()

        synchronized(historyCache) {
            for (history in historyChanges.createList) {
                if (history.driverId != driverId) continue

                if (history.deletedDate == null) {
                    historyCache[history.id] = history
                } else {
                    historyCache.remove(history.id)
                }

                minChangeTime = DateTimeUtils.minOf(minChangeTime, history.timestamp)
            }

            // Deleted events leave the cache, all others replace the cached copy.
            for (history in historyChanges.updateList) {
                if (history.driverId != driverId) continue

                if (history.deletedDate != null) {
                    historyCache.remove(history.id)
                } else {
                    historyCache[history.id] = history
                }

                minChangeTime = DateTimeUtils.minOf(minChangeTime, history.timestamp)
            }

            for (history in historyChanges.deleteList) {
                if (history.driverId != driverId) continue

                historyCache.remove(history.id)

                // Deletions before the retention window don't trigger a recalculation.
                if (history.timestamp >= retentionCutoff) {
                    minChangeTime = DateTimeUtils.minOf(minChangeTime, history.timestamp)
                }
            }
            historyList.addAll(historyCache.values.filter { it.timestamp <= DateTime.now() })
        }

        CoroutineScope(coroutineScope).launch {
            rebuildAlgorithm(historyList, minChangeTime)
        }
    }

    /**
     * Rebuilds from the given timestamp using the cached history as it stands, without changing
     * either cache.
     */
    override fun recalculate(firstChangeTs: DateTime) {
        val historyList: MutableList<IDriverHistory> = mutableListOf()
        synchronized(historyCache) {
            historyList.addAll(historyCache.values.filter { it.timestamp <= DateTime.now() })
        }
        CoroutineScope(coroutineScope).launch {
            rebuildAlgorithm(historyList, firstChangeTs)
        }
    }

    private fun showNotification(context: Context, title: String?, message: String?) {
        val builder = NotificationCompat.Builder(context, "vt_alert_channel")
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setSmallIcon(DrawableRes.driver_rule_warning)
        builder.setAutoCancel(true)

        val resultIntent = Intent(context, MainActivityDrawer::class.java)
        resultIntent.putExtra("ALERT_NOTIFICATION_CLICKED", true)
        resultIntent.putExtra("VIOLATION_RULE_TITLE", title)
        resultIntent.putExtra("VIOLATION_MESSAGE", message)
        resultIntent.putExtra("VIOLATION_RULE_IMAGE", DrawableRes.driver_rule_warning)

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new alert
        // overwrites the extras of the previous one.
        val resultPendingIntent = PendingIntent.getActivity(
            context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(resultPendingIntent)

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.notify(notificationId, builder.build())
    }

    /**
     * Returns at once unless the session is refreshing. Otherwise it takes a wake lock, shows the
     * dialog and notification, and plays a sound unless suppressed.
     */
    private fun alertDriver(context: Context, title: String?, message: String?) {
        if (!userSession.isRefreshing) return

        VehicleBusHelper.acquireWakeLock(context)

        // The dialog cancels the earlier notification before showNotification posts the new one,
        // so this order leaves the current alert visible.
        showViolationDialog(context, title, message)
        showNotification(context, title, message)

        if (!appUtils.shouldSuppressSound(userSession)) {
            val player = MediaPlayer()
            try {
                // The player is released on completion, on a playback error, or on IOException
                // during setup, so each alert frees its own player.
                player.setOnCompletionListener { mp -> mp.release() }
                player.setOnErrorListener { mp, _, _ ->
                    mp.release()
                    true
                }
                player.setDataSource(
                    context,
                    Uri.parse("android.resource://" + context.packageName + "/" + RawIds.hos_warning_sound)
                )
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                // prepare() is synchronous and runs on the calling thread, which for
                // checkViolations is the worker thread.
                player.prepare()
                player.start()
            } catch (e: IOException) {
                player.release()
                Log.e(logTag, "Error playing sound", e)
            }
        }

    }

    private fun showViolationDialog(context: Context, title: String?, message: String?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId) // cancel alert notification before showing dialog notification.

        val intent = Intent(context, DriverViolationActivityDialog::class.java)
        intent.putExtra("VIOLATION_RULE_TITLE", title)
        intent.putExtra("VIOLATION_MESSAGE", message)
        intent.putExtra("VIOLATION_RULE_IMAGE", DrawableRes.driver_rule_warning)
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        context.startActivity(intent)
    }

    /**
     * Posting to the main looper makes the notifier run on the main thread, after the worker
     * thread has assigned the algorithm.
     */
    private fun postAlgorithm(newAlgorithm: IHosAlgorithm) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(HosAlgChangeNotifier(this@HosAlgUpdateManagerImpl, newAlgorithm))
    }

    override fun addListener(listener: OnHosAlgChangeListener) {
        changeListeners.add(listener)
    }

    /**
     * Gives outside code the live listener set, not a copy.
     */
    companion object {
        @JvmStatic
        fun getChangeListeners(manager: HosAlgUpdateManagerImpl) = manager.changeListeners
    }
}
