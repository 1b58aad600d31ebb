/*
 * Syncs work orders between the server and the local provider, with extra rules for admins and for
 * new-work-order notifications. For account or user admins, the three outgoing lists come straight
 * from WorkOrderProvider queries with a null argument, and other users fall back to the base
 * adapter. A downloaded order is inserted when no local match exists, or updated when the server's
 * change date is newer, keeping two device-side fields. Each insert may post a notification before
 * the base insert operations are built, and every sync request asks the server for all users.
 */
package app.sync

import android.accounts.Account
import android.app.PendingIntent
import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.BoolResourceIds
import app.DrawableRes
import app.RawIds
import app.StringRes
import app.api.WorkOrderSync
import app.request.ServerRequestType
import app.request.SyncObjectType
import com.solnonia.hvat.workorder.WorkOrderListActivity
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.impl.WorkOrder
import com.solnonia.vtlib.provider.dao.JobSiteProvider
import com.solnonia.vtlib.provider.dao.RequestMetricProvider
import com.solnonia.vtlib.provider.dao.WorkOrderProvider
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper

internal class WorkOrderSyncer(
    context: Context,
    private val appState: UserSessionManager,
    accountGeneral: AccountStore,
    accountPropertyUtil: HosAccountProperties,
    private val appUtils: VehicleBusHelper,
    private val userServerId: UserPermissionChecker,
    workOrderApiRequest: WorkOrderSync,
    workOrderDbHelper: WorkOrderProvider,
    private val jobSiteDbHelper: JobSiteProvider,
    requestMetricDbHelper: RequestMetricProvider
) : ModelSyncAdapter<WorkOrder>(
        context,
        accountGeneral,
        accountPropertyUtil,
        SyncObjectType.WORK_ORDER,
        workOrderApiRequest,
        workOrderDbHelper,
        requestMetricDbHelper
) {

    /**
     * Admin status is checked from the account's user id, and each of the three list overrides
     * repeats this check on its own.
     */
    override fun getChangedModels(account: Account): List<WorkOrder> {
        val userId = accountGeneral.getUserId(account)

        return if (userServerId.isAccountOrUserAdmin(userId)) {
            (dbHelper as WorkOrderProvider).getDirtyNew(null)
        } else {
            super.getChangedModels(account)
        }
    }

    override fun getDeletedModels(account: Account): List<WorkOrder> {
        val userId = accountGeneral.getUserId(account)

        return if (userServerId.isAccountOrUserAdmin(userId)) {
            (dbHelper as WorkOrderProvider).getDeleted(null)
        } else {
            super.getDeletedModels(account)
        }
    }

    override fun getNewModels(account: Account): List<WorkOrder> {
        val userId = accountGeneral.getUserId(account)

        return if (userServerId.isAccountOrUserAdmin(userId)) {
            (dbHelper as WorkOrderProvider).getDirtyUpdates(null)
        } else {
            super.getNewModels(account)
        }
    }

    override fun onModelsFetched(
        account: Account,
        serverModels: List<WorkOrder>,
        updateBuilder: ModelChanges.Builder<WorkOrder>
    ) {
        val ops = ArrayList<ContentProviderOperation>(serverModels.size)

        // Orders are not filtered by user, so every order the server returns is stored locally,
        // matching the allUsers request parameter.
        for (serverModel in serverModels) {
            val localModel = findLocalModel(serverModel)

            if (localModel == null) {
                // Insert if not found in local db
                buildInsertOperations(account, ops, serverModel)
                updateBuilder.addCreate(serverModel)
            } else {
                // Equal or older server dates leave the local row unchanged and are not reported.
                if (serverModel.lastChangedDate > localModel.lastChangedDate) {
                    serverModel.viewTimeStamp = localModel.viewTimeStamp // Preserve local workorder view state
                    serverModel.actualStartTime = localModel.actualStartTime // Preserve local start time
                    buildUpdateOperations(account, ops, localModel, serverModel)
                    updateBuilder.addUpdate(serverModel)
                }
            }

            // Pending operations are applied once they exceed maxOperationsPerBatch, and the
            // remainder is applied after the loop.
            if (ops.size > maxOperationsPerBatch) {
                VehicleBusHelper.applyBatchOperations(contentResolver, ops)
                ops.clear()
            }
        }

        VehicleBusHelper.applyBatchOperations(contentResolver, ops)
    }

    /**
     * Posts a notification when a new work order is added for the logged-in user.
     */
    override fun buildInsertOperations(account: Account, operations: MutableList<ContentProviderOperation>, serverModel: WorkOrder) {
        val userId = accountGeneral.getUserId(account)
        val showWorkOrderActivity = appContext.resources.getBoolean(BoolResourceIds.preference_show_workorder_activity)
        val appSession = appState.requireForegroundSession()

        // A notification needs all of these conditions: the order is assigned to this account's
        // user, the show-activity resource flag is enabled, the order is flagged new, and it is
        // not already marked as on the device.
        if (serverModel.userServerId != null &&
            serverModel.userServerId == userId && showWorkOrderActivity &&
            serverModel.isNew && !serverModel.isWorkOrderOnDevice()) {

            // The mark is set on the server model itself, so the marked model is the one that
            // super.buildInsertOperations receives.
            serverModel.markWorkOrderOnDevice()

            // Current time in milliseconds, narrowed to Int and used only as the PendingIntent
            // request code.
            val t = System.currentTimeMillis().toInt()
            // The sub-text is the job site's full address, and it is left empty when findById
            // returns no job site.
            val mBuilder = NotificationCompat.Builder(appContext, "vt_alert_channel")
                    .setContentTitle(appContext.resources.getString(StringRes.workorder_notification_title))
                    .setSubText(jobSiteDbHelper.findById(serverModel.jobSiteId)?.fullAddress)
                    .setSmallIcon(VehicleBusHelper.selectForSdk(DrawableRes.ic_workorder_insp, DrawableRes.ic_stat_action_workorder_white))
                    .setContentText(serverModel.description)
            val notificationIntent = Intent(appContext, WorkOrderListActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            mBuilder.setContentIntent(PendingIntent.getActivity(appContext, t, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            mBuilder.setAutoCancel(true)

            // Sound is added only when the foreground session does not call for suppression. The
            // notification is posted either way.
            if (!appUtils.shouldSuppressSound(appSession)) {
                mBuilder.setSound(Uri.parse("android.resource://" + appContext.packageName + "/" + RawIds.workorder_alert_sound))
            }

            val mNotificationManager = NotificationManagerCompat.from(appContext)
            // With the fixed id 0, each new work-order notification replaces the one still shown.
            mNotificationManager.notify(0, mBuilder.build())
        }

        // Insert operations are always built by the base class, whether or not a notification was
        // posted.
        super.buildInsertOperations(account, operations, serverModel)
    }

    override fun addSyncQueryParams(account: Account, queryStringParams: MutableMap<String, String>, type: ServerRequestType) {
        super.addSyncQueryParams(account, queryStringParams, type)
        // This is set after the base parameters, so allUsers is true even if the base added the
        // same key.
        queryStringParams["allUsers"] = "true"
    }
}
