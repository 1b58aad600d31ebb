/*
 * Syncs driver dailies through ModelSyncAdapter and also registers the daily-document sync type.
 * After the base class pushes new models, it retries failed daily uploads and deletes failure
 * records whose daily no longer exists. Pulls are limited to the last hosSyncDays days through the
 * from-log-date query parameter. When an incoming update changes a daily's location name or notes,
 * the server daily is copied to the owner's linked co-driver sessions before the base update runs.
 * Once a sync finishes, the changes go to the account session's hosAlgUpdateManager.
 */
package app.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import app.request.ServerRequestType
import app.request.SyncObjectType
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ResourceOwner
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao
import com.solnonia.vtlib.provider.dao.RequestMetricProvider
import com.solnonia.vtlib.util.DateTimeParser
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HosAccountProperties
import org.joda.time.DateTime

/**
 * A sync adapter that synchronizes DriverDaily changes with the server.
 */
class DriverDailySync(
    context: Context,
    private val appState: UserSessionManager,
    accountGeneral: AccountStore,
    accountPropertyUtil: HosAccountProperties,
    private val driverDailyApiRequest: app.api.DriverDailySync,
    driverDailyDbHelper: DriverDailyProvider,
    requestMetricDbHelper: RequestMetricProvider,
    private val driverDailyUtil: DriverDailyUtil,
    private val failedResourceSyncDbHelper: FailedResourceSyncDao
) : ModelSyncAdapter<IDriverDaily>(
    context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_DAILY,
    driverDailyApiRequest, driverDailyDbHelper, requestMetricDbHelper
) {

    init {
        // Adds daily documents to the object types this adapter handles.
        registerSyncType(SyncObjectType.DRIVER_DAILY_DOCUMENT)
    }

    override fun pushNewModels(account: Account, updateBuilder: ModelChanges.Builder<IDriverDaily>) {
        // The base push runs first, and the failed uploads are retried only afterwards.
        super.pushNewModels(account, updateBuilder)
        // Each failure record owned by DRIVER_DAILY is retried if its daily is still stored.
        // Otherwise the record is deleted, since nothing is left to upload.
        failedResourceSyncDbHelper.findByObjectType(ResourceOwner.DRIVER_DAILY).forEach {
            val daily = dbHelper.findById(it.objectId)
            if (daily != null) {
                driverDailyApiRequest.retryFailedUpload(account, it, daily)
            } else {
                failedResourceSyncDbHelper.deleteById(it.id)
            }
        }
    }

    override fun getDataRetentionDate(account: Account): DateTime {
        val dataRetentionDays = accountPropertyUtil.hosSyncDays
        // With hosSyncDays 14 and the current time mid-afternoon, the cutoff is midnight at the
        // start of today minus 14 days.
        return DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays)
    }

    override fun buildUpdateOperations(
        account: Account, operations: MutableList<ContentProviderOperation>,
        existingModel: IDriverDaily, serverModel: IDriverDaily
    ) {
        // Only a change to the location name or the daily notes is propagated; changes to other
        // fields skip this step.
        if (existingModel.locationName != serverModel.locationName || existingModel.dailyNotes != serverModel.dailyNotes) {
            // The session is found by the daily's username. If there is none, nothing is
            // propagated.
            val session = appState.findSessionByAccountName(existingModel.username)
            if (session != null) {
                propagateDailyToSessions(session, serverModel)
            }
        }
        // The base update operations are built after propagation, whether or not propagation took
        // place.
        super.buildUpdateOperations(account, operations, existingModel, serverModel)
    }

    override fun addSyncQueryParams(
        account: Account, queryStringParams: MutableMap<String, String>,
        type: ServerRequestType
    ) {
        super.addSyncQueryParams(account, queryStringParams, type)
        // Uses the same cutoff as getDataRetentionDate, printed with the UTC date format.
        val fromDate = DateTimeParser.dateFormatUtc.print(getDataRetentionDate(account))
        queryStringParams["from-log-date"] = fromDate
    }

    override fun findLocalModel(serverModel: IDriverDaily): IDriverDaily? {
        // A server daily is paired with a local one by dailyId and localDate.
        return (dbHelper as DriverDailyProvider).findByUserAndDate(serverModel.dailyId, serverModel.localDate)
    }

    override fun onSyncFinished(account: Account, changes: ModelChanges<IDriverDaily>) {
        val session = appState.findSessionByAccountName(account.name)
        // If no session matches the account name, or it has no update manager, the changes are
        // dropped.
        session?.hosAlgUpdateManager?.onDailyChanges(changes)
    }

    private fun propagateDailyToSessions(session: IUserSession, daily: IDriverDaily) {
        // Each linked session gets its own copy of the server daily.
        for (linkedSession in session.linkedSessions) {
            driverDailyUtil.copyPrimaryToCoDriver(linkedSession, daily)
        }
    }
}
