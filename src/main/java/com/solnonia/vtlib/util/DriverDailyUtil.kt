/*
 * Builds, refreshes and saves a driver's daily log records for an HOS session, and offers helpers
 * to email, inspect and count them. Instance methods fill a daily from the session's preferences,
 * the account's carrier list and the equipment assignments. Each method here that saves a daily
 * goes through updateDaily, which marks it dirty, writes it through the provider, tells the
 * session's HOS update manager and asks for an incremental sync. assignAssetToDaily is the shared
 * step that places favorite and session assets on a daily. Companion helpers read dailies from the
 * session's HOS algorithm and scan its history for driving days, overlaps and certified-log PDFs.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.activities.SendEmailActivityDialog
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.DriverDaily
import com.solnonia.vtlib.model.impl.EmailServiceProvider
import com.solnonia.hos.model.IUser
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import core.hos.app.R
import app.belrovan.pdf.PdfImageUtil
import app.request.ServerRequestType
import app.request.SyncObjectType
import hos.rules.exemptions.HosExceptionChecks
import java.util.ArrayList
import java.util.EnumSet
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * All collaborators come in through the constructor; the only state kept is the application
 * context, and every daily is passed in or fetched from a session's HOS algorithm.
 */
class DriverDailyUtil(context: Context,
                      private val acctPropUtil: HosAccountProperties,
                      private val emailUtil: EmailUtil,
                      private val equipmentUtil: EquipmentUtil,
                      private val pdfUtil: PdfImageUtil,
                      private val userUtils: UserPermissionChecker,
                      private val syncHelper: SyncRequestManager,
                      private val eldMalfunctionDbHelper: EldMalfunctionDao,
                      private val dailyDbHelper: DriverDailyProvider
) {
    /**
     * Only the application context is kept, so no caller's context is held; starting an activity
     * from it needs FLAG_ACTIVITY_NEW_TASK, as emailLogs does.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Creates a daily object for the given date.
     * @param userSession the daily's user
     * @param date the daily's date
     * @return the new daily and the exceptions removed from it
     */
    fun createDailyForDate(userSession: IUserSession, date: LocalDate): Pair<IDriverDaily, EnumSet<HosException>> {
        // The daily is built in memory only; nothing here saves it, so the caller must store it.
        val upu = userSession.userPreferenceUtil

        val newDaily = DriverDaily()
        newDaily.userServerId = upu.lastSyncId
        newDaily.group = Build.VERSION.RELEASE
        newDaily.shipment = AppHelper.INSTANCE.getVersionName(appContext)

        // Set carrier info via the user's or the default carrier info.

        val carrierInfoList = acctPropUtil.carrierInformation
        // The user's own carrier wins; the account default is the fallback. With carriers [id 1,
        // id 2 default] and carrierId 3, carrier 2 is used.
        val carrierInfo = carrierInfoList.firstOrNull { it.id == upu.carrierId } ?: carrierInfoList.firstOrNull { it.isDefault }

        // With neither a match nor a default, creation fails and the message lists the whole
        // carrier list for the report.
        if (carrierInfo == null) {
            val errorMessage = "Error creating driver daily for local date: ($date). Missing Carrier Information. " +
                    "Carrier Information List:"

            throw VtReportErrorException(errorMessage + " " + carrierInfoList.joinToString())
        }

        newDaily.markText = carrierInfo.carrierName
        newDaily.origin = carrierInfo.carrierDotNumber
        newDaily.shipmentId = carrierInfo.fullAddress
        newDaily.cargo = upu.cargo

        newDaily.edited = false

        // Co-drivers are only set for the current and future dates.

        if (date >= LocalDate.now()) {
            val coDriverSessions = userSession.linkedSessions.filter { it != userSession }
            val coDriverUsers = mutableListOf<IUser>()

            for (session in coDriverSessions) {
                // Linked sessions whose user cannot be found are skipped, so the list may be
                // shorter than the linked sessions.
                val user = userUtils.getUser(session.userPreferenceUtil.lastSyncId)
                if (user != null) {
                    coDriverUsers.add(user)
                }
            }

            newDaily.coDriverList = coDriverUsers
            // Both co-driver fields start as the same list here; updateDailiesForSessions later
            // merges into coDrivers.
            newDaily.coDrivers = newDaily.coDriverList
        }

        newDaily.cycle = upu.secondaryCycle
        newDaily.cycleType = upu.primaryCycle
        newDaily.username = userSession.username
        newDaily.trailerId = userUtils.getUserDisplayName(upu.lastSyncId)
        newDaily.timeZone = upu.timeZone
        newDaily.remarks = upu.deviceName
        newDaily.logDate = date
        newDaily.restState = RestState.DIRTY
        newDaily.startTime = upu.cycleResetTime

        // When the account resets shipping info daily, a new daily leaves trailer and
        // firmwareVersion unset instead of copying them from preferences.
        if (!acctPropUtil.isShippingInfoDailyReset) {
            newDaily.trailer = upu.passwordHash
            newDaily.firmwareVersion = upu.logoutMessage
        }

        // Favorites go first and the session asset last, so a non-trailer session asset ends up in
        // the daily's single asset slot.
        val favoriteAssets = equipmentUtil.getAssetsByIds(upu.favoriteIds)
        favoriteAssets.forEach { assignAssetToDaily(it, newDaily) }

        val asset = equipmentUtil.getAssetForSession(userSession)
        if (asset != null) {
            assignAssetToDaily(asset, newDaily)
            newDaily.certified = asset.isSynced
        }

        // Hidden means not visible to the account, plus three exceptions that are always hidden,
        // limited to what the user has. Example: visible {A}, user {A, C,
        // AdverseDrivingConditions} gives hidden {C, AdverseDrivingConditions} and daily
        // exceptions {A}.
        val hiddenExceptions = EnumSet.complementOf(acctPropUtil.visibleExceptions)
        hiddenExceptions.addAll(arrayOf(HosException.AdverseDrivingConditions, HosException.EmergencyConditions,
                HosException.DrivingWindow16Hour))
        hiddenExceptions.retainAll(upu.hosExceptions)

        val visibleExceptions = EnumSet.copyOf(upu.hosExceptions)
        visibleExceptions.removeAll(hiddenExceptions)
        newDaily.exceptions = visibleExceptions

        // The hidden set is returned so the caller can deal with the exceptions that were not put
        // on the daily.
        return Pair(newDaily, hiddenExceptions)
    }


    /**
     * Clearing the durations and edited flag before updateDaily means the cleared values are what
     * gets stored and synced.
     */
    fun resetDaily(userSession: IUserSession, dailyToUpdate: IDriverDaily) {
        dailyToUpdate.edited = false

        dailyToUpdate.dutyDuration = null
        dailyToUpdate.shiftDuration = null
        dailyToUpdate.breakDuration = null
        dailyToUpdate.driveDuration = null
        dailyToUpdate.restDuration = null

        updateDaily(userSession, dailyToUpdate)
        // The file is deleted after the update; buildPdfUris checks the same file, so hasPdf is
        // false for this daily afterwards.
        deleteDailyFile(dailyToUpdate)
    }

    private fun deleteDailyFile(daily: IDriverDaily) {
        val file = FileUtils.INSTANCE.getCertifiedLogFile(appContext, daily)
        if (file.exists()) {
            file.delete()
        }
    }


    /**
     * JvmOverloads gives Java callers a two-argument form where notifyHosAlg defaults to true.
     */
    @JvmOverloads fun updateDaily(userSession: IUserSession, daily: IDriverDaily, notifyHosAlg: Boolean = true) {
        daily.group = Build.VERSION.RELEASE
        daily.shipment = AppHelper.INSTANCE.getVersionName(appContext)
        daily.restState = RestState.DIRTY

        // Zero rows means no stored row matched, so there is nothing to notify or sync and the
        // method returns early.
        val rowsUpdated = dailyDbHelper.update2(daily)
        if (rowsUpdated == 0) return

        val modelChanges = ModelChanges.Builder<IDriverDaily>()
        modelChanges.addUpdate(daily)

        // Passing false skips the HOS update manager, but the sync request still goes out.
        if (notifyHosAlg) {
            userSession.hosAlgUpdateManager.onDailyChanges(modelChanges.build())
        }
        try {
            // A missing logged-in account shows up as IllegalArgumentException; it is only logged,
            // so the local update stands.
            syncHelper.requestDriverDaily(ServerRequestType.INCREMENTAL_SYNC, userSession)
        } catch (e: IllegalArgumentException) {
            Log.e(DriverDailyUtil::class.java.simpleName, "Error updating daily because there is no logged in account", e)
        }
    }

    fun updateTodaysDaily(userSession: IUserSession) {
        val upu = userSession.userPreferenceUtil
        val hosAlg = userSession.hosAlgUpdateManager.hosAlgorithm
        // Today comes from the device's default zone here, whereas updateDailiesForSessions asks
        // the HOS algorithm for the local date.
        val logDate = LocalDate.now()
        val daily = hosAlg.getDaily(logDate)

        daily.cargo = upu.cargo

        // Set carrier info via the user's carrier info.
        val carrierInfo = acctPropUtil.carrierInformation.firstOrNull { it.id == upu.carrierId }
        // Unlike createDailyForDate there is no default-carrier fallback and no error; with no
        // match the daily keeps its earlier carrier fields.
        if (carrierInfo != null) {
            daily.markText = carrierInfo.carrierName
            daily.origin = carrierInfo.carrierDotNumber
            daily.shipmentId = carrierInfo.fullAddress
        }

        daily.cycle = upu.secondaryCycle
        daily.cycleType = upu.primaryCycle
        daily.trailerId = userUtils.getUserDisplayName(upu.lastSyncId)
        daily.username = userSession.username
        // All of the user's exceptions are copied here, without the hidden/visible split done at
        // creation.
        daily.exceptions = upu.hosExceptions
        daily.remarks = upu.deviceName
        daily.timeZone = upu.timeZone
        // These are copied whatever isShippingInfoDailyReset says, unlike createDailyForDate.
        daily.trailer = upu.passwordHash
        daily.firmwareVersion = upu.logoutMessage
        daily.startTime = upu.cycleResetTime

        // Assign favorite equipment to daily
        val favoriteAssets = equipmentUtil.getAssetsByIds(upu.favoriteIds)
        favoriteAssets.forEach { assignAssetToDaily(it, daily) }

        // Assign cmv to daily
        val asset = equipmentUtil.getAssetForSession(userSession)
        if (asset != null) {
            assignAssetToDaily(asset, daily)
            daily.certified = asset.isSynced
        }

        // Saving goes through updateDaily with notification on, so the HOS algorithm sees the
        // refreshed fields.
        updateDaily(userSession, daily)
    }


    /**
     * Each session's daily for its current local date gets that session's co-drivers and is saved
     * on its own.
     */
    fun updateDailiesForSessions(userSessions: Set<IUserSession>) {
        for (session in userSessions) {
            val hosAlg = session.hosAlgorithm
            val dailyDate = hosAlg.getLocalDate(DateTime.now())
            val daily = hosAlg.getDaily(dailyDate)

            val coDriverSessions = session.linkedSessions.filter { it != session }
            val coDriverUsers = mutableListOf<IUser>()

            for (coDrvSession in coDriverSessions) {
                val user = userUtils.getUser(coDrvSession.userPreferenceUtil.lastSyncId)
                if (user != null) {
                    coDriverUsers.add(user)
                }
            }

            daily.coDriverList = coDriverUsers

            // Old co-drivers come first, so when ids repeat the entry already on the daily is
            // kept. Example: old [1, 2] plus new [2, 3] gives [1, 2, 3].
            val uniqList = (daily.coDrivers + daily.coDriverList)
                    .distinctBy { it.id }
            daily.coDrivers = uniqList

            updateDaily(session, daily)
        }
    }

    fun updateDriverDailyVehiclesFromPref(userSession: IUserSession, logDate: DateTime = DateTime.now()) {
        val hosAlg = userSession.hosAlgorithm
        val daily = hosAlg.getDaily(hosAlg.getLocalDate(logDate))
        // assetList is cleared first, so assets no longer in the favorites or session are dropped,
        // not kept.
        daily.assetList.clear()
        equipmentUtil.getAssetsByIds(userSession.userPreferenceUtil.favoriteIds).forEach {
            assignAssetToDaily(it, daily)
        }
        val asset = equipmentUtil.getAssetForSession(userSession)
        if (asset != null) {
            assignAssetToDaily(asset, daily)
            daily.certified = asset.isSynced
        }
        updateDaily(userSession, daily)
    }

    fun emailLogs(userSession: IUserSession, logsToEmail: List<IDriverDaily>) {
        val upu = userSession.userPreferenceUtil

        // Sorting uses the dailies' own ordering; buildEmailSubject takes the first and last
        // entries as the date range.
        val logs = logsToEmail.sorted()

        // With server email, the dialog activity gets only the daily ids and this method sends
        // nothing itself.
        if (acctPropUtil.emailServiceProvider == EmailServiceProvider.SERVER) {
            val intent = Intent(appContext, SendEmailActivityDialog::class.java)
            // The recipient extra is filled from upu.language, the same value split into addresses
            // below.
            intent.putExtra("EXTRA_EMAIL_SEND_TO", upu.language)
            intent.putExtra("EXTRA_DRIVER_DAILY_IDS", logs.map { it.id }.toLongArray())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
            return
        }

        val emailBody = StringBuilder("Driver's Daily Logs <br/> <br/>")
        val files = ArrayList<Uri>()

        // One log without a certified PDF stops the whole send after a toast; no partial email
        // goes out.
        for (log in logs) {
            val pdfUris = buildPdfUris(log)
            if (pdfUris.size > 0) {
                files.addAll(pdfUris)
            } else {
                val errMessage = String.format(appContext.getString(R.string.error_no_pdf_found_for_certified_log), log.logDate.toString())
                Toast.makeText(appContext, errMessage, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Commas separate the addresses and trailing empty entries are dropped, so "a,b," gives
        // ["a", "b"].
        val emailAddresses = upu.language.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val emailHdrSubj = buildEmailSubject(upu, logs)

        emailUtil.sendEmail(emailAddresses, arrayOf(userSession.username), emailHdrSubj, emailBody.toString(), EmailUtil.getMailType(), ArrayList(files))
    }

    /**
     * logs must be non-empty: the range reads logs[0] and the last element.
     */
    private fun buildEmailSubject(upu: IUserPreferenceUtil, logs: List<IDriverDaily>): String {
        val isoDateFormatter = DateTimeFormat.forPattern("MM-dd-yyyy")

        val emailSubject = appContext.resources.getString(R.string.dl_email_subject)
                .replace("{appName}", appContext.resources.getString(R.string.app_name))
                .replace("{driverFullName}", userUtils.getUserDisplayName(upu.lastSyncId))
                .replace("{dateFrom}", isoDateFormatter.print(logs[0].logDate))
                .replace("{dateTo}", isoDateFormatter.print(logs[logs.size - 1].logDate))

        return emailSubject
    }

    fun copyPrimaryToCoDriver(coDriver: IUserSession, primaryDaily: IDriverDaily) {
        // Only a certified primary daily is copied; otherwise the co-driver is left untouched.
        if (!primaryDaily.isCertified) return

        val vehicleId = primaryDaily.locationName
        val dailyNotes = primaryDaily.dailyNotes

        // The same values go into the co-driver's daily fields and, below, into its preferences,
        // so later dailies built from preferences carry them too.
        val coDailyToUpdate = coDriver.hosAlgorithm.getDaily(primaryDaily.logDate).apply {
            trailer = vehicleId
            firmwareVersion = dailyNotes
        }
        updateDaily(coDriver, coDailyToUpdate)

        coDriver.userPreferenceUtil.timeZoneName = vehicleId
        coDriver.userPreferenceUtil.language = dailyNotes

        // Both the daily and the preferences were changed, so both object types are synced for the
        // co-driver's account.
        val account = coDriver.account
        syncHelper.requestSync(account, SyncObjectType.DRIVER_DAILY, ServerRequestType.INCREMENTAL_SYNC)
        syncHelper.requestSync(account, SyncObjectType.USER_PREFERENCE, ServerRequestType.INCREMENTAL_SYNC)
    }

    /**
     * Any asset with the same id is removed before the asset is added, so reassigning never
     * duplicates and moves the asset to the end. Trailers update the two list fields; any other
     * type replaces the list entry and the single asset slot.
     */
    fun assignAssetToDaily(asset: IAsset, daily: IDriverDaily): IDriverDaily {
        if (asset.assetType == AssetType.Trailer) {
            daily.assetsList = daily.assetsAll
                    .filter { asset.id != it.id }
                    .plus(asset)
            daily.assets = daily.assetList
                    .filter { asset.id != it.id }
                    .plus(asset)
                    .toMutableList()
        } else {
            daily.assetList = daily.assets
                    .filter { asset.id != it.id }
                    .plus(asset)
            daily.asset = asset
        }
        return daily
    }

    fun hasUnidentifiedDiagEvents(daily: IDriverDaily): Boolean {
        // A daily with no asset has nothing to search and counts as having no events.
        val asset = daily.asset ?: return false

        // Searches for unidentified-driving diagnostic events between the daily's signedDate and
        // signedTime for that asset.
        val dUnidentifieds = eldMalfunctionDbHelper.findEventsInRange(EventType.DiagUnidentified, daily.signedDate,
                daily.signedTime, asset.id)

        return dUnidentifieds.isNotEmpty()
    }

    /**
     * The own session is excluded, names are trimmed and blank ones dropped: ["X ", "", "Y"] gives
     * "X; Y".
     */
    fun getCoDriverNames(userSession: IUserSession, userSessions: Set<IUserSession>): String {
        return userSessions.filter { it != userSession }
                .map { userUtils.getUserDisplayName(it.userPreferenceUtil.lastSyncId).trim() }
                .filter { !it.isBlank() }
                .joinToString("; ")
    }

    companion object {
        /**
         * Returns a list of zero or one URI: the certified log file for the daily, if it exists on
         * disk.
         */
        private fun buildPdfUris(daily: IDriverDaily): ArrayList<Uri> {
            val files = ArrayList<Uri>()
            val app = VtApplication.getInstance()
            val certFile = FileUtils.INSTANCE.getCertifiedLogFile(app, daily)
            if (certFile.exists()) {
                files.add(FileUtils.INSTANCE.getUriForFile(app, certFile))
            }
            return files
        }

        /**
         * An instant before the daily's signedDate is moved one day on; any other instant comes
         * back unchanged.
         */
        fun adjustToNextDay(driverDaily: IDriverDaily, instant: DateTime): DateTime {
            return if (instant < driverDaily.signedDate) {
                instant.plusDays(1)
            } else {
                instant
            }
        }

        fun hasPdf(daily: IDriverDaily): Boolean {
            val pdfUris = buildPdfUris(daily)

            return pdfUris.size > 0
        }

        fun hasNoViolationDays(userSession: IUserSession, currentDateSelected: LocalDate): Boolean {
            val countMissingLogDays = countMissingLogDays(userSession, currentDateSelected)
            return countMissingLogDays == 0
        }

        /**
         * Only active histories inside the daily's signedDate to signedTime range count, and any
         * one driving, on-duty or yard-move event is enough.
         */
        fun hasDrivingEvents(historyList: List<IDriverHistory>, daily: IDriverDaily): Boolean {
            val startDate = daily.signedDate
            val endDate = daily.signedTime

            val eventsToCount = HistoryUtils.getHistoriesBetween(historyList, startDate, endDate)
                                            .filter { it.recordStatus == RecordStatus.Active }
                                            .map { it.eventType }

            return eventsToCount.any { it == EventType.Driving || it == EventType.OnDuty || it == EventType.YardMoves }
        }

        /**
         * Walks back from the day before currentDateSelected and counts days whose daily has
         * driving events. Example: cycle 7 days, today day 20, selected day 20 gives start day 13,
         * daysBack 6, days 19 down to 14. If daysBack is below 1 the range is empty and the result
         * is 0.
         */
        fun countMissingLogDays(userSession: IUserSession, currentDateSelected: LocalDate): Int {
            val hosAlg = userSession.hosAlgorithm
            val todaysDaily = hosAlg.getDailyAt(DateTime.now())
            val driveLimits = todaysDaily.getDriveLimits(hosAlg.country)
            val cycleDays = driveLimits.cycleDays.days
            val startDate = hosAlg.getLocalDate(DateTime.now()).minusDays(cycleDays)
            val daysBack = Days.daysBetween(startDate, currentDateSelected).days - 1
            var missingLogDays = 0

            for (i in 1..daysBack) {
                val dateToCheck = currentDateSelected.minusDays(i)
                val daily = hosAlg.getDaily(dateToCheck)
                // A locked daily is skipped unless hasHistoryOverlap finds a matching history
                // entry for it.
                if (daily.isLocked) {
                    // A locked daily only counts when history overlaps it
                    if (!hasHistoryOverlap(hosAlg, daily)) {
                        continue
                    }
                }

                if (hasDrivingEvents(hosAlg.history, daily)) {
                    ++missingLogDays
                }
            }
            return missingLogDays
        }


        /**
         * Checks history entries by index from getMinutesAt(dailyStart) through
         * getDayIndex(dailyEnd), inclusive, and returns on the first match.
         */
        fun hasHistoryOverlap(hosAlg: IHosAlgorithm, daily: IDriverDaily): Boolean {
            val dailyStart = daily.signedDate
            val dailyEnd = daily.signedTime

            for (i in hosAlg.getMinutesAt(dailyStart)..hosAlg.getDayIndex(dailyEnd)) {
                val item = hosAlg.history[i]

                // A match must be an active driver event that starts on the same local date as
                // dailyStart and ends after the daily's endTime.
                if (item.isDriverEvent && item.recordStatus == RecordStatus.Active) {
                    val sameDay = item.startTime.toLocalDate().isEqual(dailyStart.toLocalDate())
                    val sameTime = item.endTime > daily.endTime

                    if (sameTime && sameDay) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Canada gives 24 with an oil-well service permit on the daily and 14 without; every other
         * country gives 8.
         */
        fun getDailyHourLimit(todaysDaily: IDriverDaily, country: Country): Int {
            return when(country) {
                Country.Canada -> if (HosExceptionChecks(todaysDaily, Country.Canada).hasCanOilWellServicePermit()) 24 else 14
                else -> 8
            }
        }

        // Names the screens use: the days of a cycle, the checks on a daily and the counts.
        fun getDaysInCycle(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun getNumDayLogs(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun getCycleDayCount(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun getUncertifyDays(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun getMaxDaysToCheck(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun maxDaysFor(daily: IDriverDaily, country: Country): Int = getDailyHourLimit(daily, country)
        fun isDailyValid(hosAlg: IHosAlgorithm, daily: IDriverDaily): Boolean = hasHistoryOverlap(hosAlg, daily)
        fun hasMatchingHistory(historyList: List<IDriverHistory>, daily: IDriverDaily): Boolean = hasDrivingEvents(historyList, daily)
        fun getUncertifiedLogCount(userSession: IUserSession, date: LocalDate): Int = countMissingLogDays(userSession, date)

        /**
         * Forwards to the util instance from the application's component, for callers that have no
         * instance.
         */
        fun hasUnidentifiedDiagEvents(daily: IDriverDaily): Boolean =
            VtApplication.instance.appComponent.driverDailyUtil().hasUnidentifiedDiagEvents(daily)

        /** Makes the session's daily for the date (the daily cache creates and stores it); false when it cannot be built. */
        fun createDailyForDate(userSession: IUserSession, date: LocalDate): Boolean =
            try {
                // Only whether getDaily throws VtReportErrorException matters; the returned daily
                // is not used.
                userSession.hosAlgorithm.getDaily(date)
                true
            } catch (e: VtReportErrorException) {
                false
            }
    }
}
