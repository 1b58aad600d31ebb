/*
 * Syncs account properties through the shared ModelSyncAdapter flow, which is always a full sync
 * because incremental sync is switched off at construction. Server records are paired with local
 * ones by name or server id, and the retention cutoff is fixed at the epoch.
 */
package app.sync

import android.accounts.Account
import android.content.Context
import app.request.SyncObjectType
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.impl.AccountProperty
import com.solnonia.vtlib.provider.dao.AccountPropertyDao
import com.solnonia.vtlib.provider.dao.RequestMetricProvider
import com.solnonia.vtlib.util.HosAccountProperties
import org.joda.time.DateTime

/**
 * SyncAdapter that syncs account properties
 */
class AccountPropertySync(
    context: Context,
    accountGeneral: AccountStore,
    accountPropertyApiRequest: app.api.AccountPropertySync,
    accountPropertyDbHelper: AccountPropertyDao,
    accountPropertyUtil: HosAccountProperties,
    requestMetricDbHelper: RequestMetricProvider
) : ModelSyncAdapter<AccountProperty>(
    context,
    accountGeneral,
    accountPropertyUtil,
    SyncObjectType.ACCOUNT_PROPERTY,
    accountPropertyApiRequest,
    accountPropertyDbHelper,
    requestMetricDbHelper
) {

    override fun getDataRetentionDate(account: Account): DateTime {
        // DateTime(0) is the epoch instant (millisecond 0), the earliest cutoff possible.
        return DateTime(0)
    }

    override fun findLocalModel(serverModel: AccountProperty): AccountProperty? {
        // Both the name and the server id are passed, so the DAO can match on either.
        return (dbHelper as AccountPropertyDao)
            .findByNameOrServerId(serverModel.name, serverModel.serverId)
    }

    init {
        // Runs when the object is constructed, so every sync of this type runs with incremental
        // sync off.
        setIncrementalSync(false)
    }
}
