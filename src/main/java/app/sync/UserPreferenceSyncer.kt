/*
 * Syncs user preferences downloaded from the server into the local provider for one account, as a
 * ModelSyncAdapter of IUserPreference with the USER_PREFERENCE object type. onModelsFetched keeps
 * only the account user's preferences and matches each one to a local row by user and key through
 * findLocalModel. It then queues inserts or newer-wins updates and records each one in the
 * ModelChanges builder. onSyncFinished passes the collected changes to the application after the
 * base handling.
 */
package app.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import app.api.UserPreferenceApi
import app.request.SyncObjectType
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.IUserPreference
import com.solnonia.vtlib.provider.dao.RequestMetricProvider
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.VehicleBusHelper
import org.joda.time.DateTime

internal class UserPreferenceSyncer(
    context: Context,
    accountGeneral: AccountStore,
    accountPropertyUtil: HosAccountProperties,
    userPreferenceApiRequest: UserPreferenceApi,
    userPreferenceDbHelper: UserPreferenceProvider,
    requestMetricDbHelper: RequestMetricProvider
) : ModelSyncAdapter<IUserPreference>(
        context,
        accountGeneral,
        accountPropertyUtil,
        SyncObjectType.USER_PREFERENCE,
        userPreferenceApiRequest,
        userPreferenceDbHelper,
        requestMetricDbHelper
) {

    override fun onModelsFetched(
        account: Account,
        serverModels: List<IUserPreference>,
        updateBuilder: ModelChanges.Builder<IUserPreference>
    ) {
        val ops = ArrayList<ContentProviderOperation>(serverModels.size)
        val userId = accountGeneral.getUserId(account)

        for (serverModel in serverModels) {
            // Preferences whose user id differs from the account's user are skipped, so they are
            // neither written nor reported as changes.
            if (userId != serverModel.userServerId) continue

            val localModel = findLocalModel(serverModel)

            if (localModel == null) {
                buildInsertOperations(account, ops, serverModel)
                updateBuilder.addCreate(serverModel)
            } else {
                // Only a strictly newer server date wins. A local row changed at 10:00 and a
                // server copy changed at 10:05 give an update, while equal or older server dates
                // leave the row untouched and unreported.
                if (serverModel.lastChangedDate > localModel.lastChangedDate) {
                    buildUpdateOperations(account, ops, localModel, serverModel)
                    updateBuilder.addUpdate(serverModel)
                }
            }

            // Operations are applied in chunks once the list exceeds maxOperationsPerBatch, and
            // whatever remains is applied after the loop.
            if (ops.size > maxOperationsPerBatch) {
                VehicleBusHelper.applyBatchOperations(contentResolver, ops)
                ops.clear()
            }
        }

        VehicleBusHelper.applyBatchOperations(contentResolver, ops)
    }

    override fun findLocalModel(serverModel: IUserPreference): IUserPreference? {
        return (dbHelper as UserPreferenceProvider).findByKey(
            serverModel.userServerId,
            serverModel.key
        )
    }

    override fun onSyncFinished(account: Account, changes: ModelChanges<IUserPreference>) {
        super.onSyncFinished(account, changes)
        // Runs after the base handling and receives the same change set that onModelsFetched
        // filled through the builder.
        VtApplication.from(appContext).onPreferencesChanged(changes)
    }

    override fun getDataRetentionDate(account: Account): DateTime {
        // Always fetch all user preferences
        return DateTime(0)
    }
}
