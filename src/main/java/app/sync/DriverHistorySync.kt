/*
 * Synchronizes driver history records between the server and the local content provider, building
 * on the generic model sync adapter. Each fetched server model is matched against local data. A
 * new model is inserted, after soft-deleting any pending local copy with the same driver and uuid.
 * A strictly newer model overwrites the local row but keeps its local diagnostics. Write
 * operations are applied in batches, and once sync finishes, created models get their local ids
 * and the changes go to the account's session.
 */
package app.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.provider.dao.RequestMetricProvider
import com.solnonia.vtlib.util.DateTimeParser
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.BatchUtils
import app.api.DriverHistorySync as DriverHistorySyncApiRequest
import app.request.ServerRequestType
import app.request.SyncObjectType
import org.joda.time.DateTime

class DriverHistorySync(context: Context, private val appState: UserSessionManager, accountGeneral: AccountStore,
                        accountPropertyUtil: HosAccountProperties, driverHistoryApiRequest: DriverHistorySyncApiRequest,
                        driverHistoryDbHelper: DriverHistoryDao, requestMetricDbHelper: RequestMetricProvider) :
        ModelSyncAdapter<IDriverHistory>(context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_HISTORY,
                driverHistoryApiRequest, driverHistoryDbHelper, requestMetricDbHelper) {


    init {
        registerSyncType(SyncObjectType.DRIVER_CALC)
        registerSyncType(SyncObjectType.VBUS_DATA)
    }


    override fun fetchModelsById(account: Account, modelIds: List<Long>, updateBuilder: ModelChanges.Builder<IDriverHistory>): List<IDriverHistory> {
        val queryParams = HashMap<String, String>().apply {
            put("from-deleted-at", "*")
        }

        // A null response body becomes an empty list, so nothing is written and an empty list is
        // returned.
        val models = apiRequest.fetchByIds(account, queryParams, modelIds).body ?: listOf()

        // Fetched models are written locally and recorded in the update builder before they are
        // returned.
        onModelsFetched(account, models, updateBuilder)

        return models
    }


    override fun getDataRetentionDate(account: Account): DateTime {
        val dataRetentionDays = accountPropertyUtil.getHosSyncDays()
        // The window starts at local midnight. For example, with 7 sync days, any time on the 10th
        // gives midnight at the start of the 3rd.
        return DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays)
    }


    override fun addSyncQueryParams(account: Account, queryStringParams: MutableMap<String, String>, type: ServerRequestType) {
        // The retention cutoff is added before delegating, so every sync request only asks for
        // events at or after that date.
        val dataRetentionDateString = DateTimeParser.isoDateTimeMillisZuluFormat.print(getDataRetentionDate(account))
        queryStringParams["from-event-time"] = dataRetentionDateString

        super.addSyncQueryParams(account, queryStringParams, type)
    }


    override fun buildUpdateOperations(account: Account, operations: MutableList<ContentProviderOperation>, existingModel: IDriverHistory, serverModel: IDriverHistory) {
        // Carry over the existing model's diagnostics.
        serverModel.diagnostics.addAll(existingModel.diagnostics)

        super.buildUpdateOperations(account, operations, existingModel, serverModel)
    }


    override fun onModelsFetched(account: Account, serverModels: List<IDriverHistory>,
    updateBuilder: ModelChanges.Builder<IDriverHistory>) {
        val operations = ArrayList<ContentProviderOperation>(serverModels.size)

        for (serverModel in serverModels) {
            val localModel = findLocalModel(serverModel)

            if (localModel == null) {
                // Local model not found, check local DB for pending history not yet uploaded to the server.
                val localPendingModel = (dbHelper as DriverHistoryDao).getLatestByUuid(serverModel.driverId, serverModel.uuid)
                // Only a row with no server id (serverId 0) is replaced, and only when the server
                // model has no originalServerId. The row is soft-deleted by stamping deletedAt and
                // writing it over itself.
                if (localPendingModel != null && localPendingModel.serverId == 0L && serverModel.originalServerId == null) {
                    // Found a pending history not yet uploaded to the server, delete it
                    localPendingModel.deletedAt = DateTime.now()

                    buildUpdateOperations(account, operations, localPendingModel, localPendingModel)

                    updateBuilder.addUpdate(localPendingModel)
                }

                // The server model is inserted whether or not a pending copy was found.
                buildInsertOperations(account, operations, serverModel)

                updateBuilder.addCreate(serverModel)

            } else {
                // Only a strictly newer server timestamp triggers an update. Equal or older ones
                // leave the local row untouched.
                if (serverModel.lastModified.compareTo(localModel.lastModified) > 0) {
                    buildUpdateOperations(account, operations, localModel, serverModel)
                    updateBuilder.addUpdate(serverModel)
                }
            }

            // The flush happens only after the size exceeds the limit, and one model can add
            // several operations, so a batch may run slightly over maxOperationsPerBatch.
            if (operations.size > maxOperationsPerBatch) {
                BatchUtils.applyBatch(contentResolver, operations)
                operations.clear()
            }
        }

        // Applies whatever remains after the loop, which may be nothing.
        BatchUtils.applyBatch(contentResolver, operations)
    }


    override fun onSyncFinished(account: Account, changes: ModelChanges<IDriverHistory>) {
        // Refresh local IDs
        for ( serverModel in changes.createList ) {
            // Only created models still holding id 0 are looked up by server id. If no local row
            // is found, the id stays 0.
            if (serverModel.id == 0L) {
                findLocalId(serverModel.serverId)?.let {
                    serverModel.setId(it)
                }
            }
        }

        // If no session matches the account name, the changes are not forwarded.
        appState.findSessionByAccountName(account.name)?.hosAlgUpdateManager?.onHistoryChanges(changes)
    }
}
