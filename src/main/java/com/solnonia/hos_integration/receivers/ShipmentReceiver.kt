/*
 * Handles shipment intents. The manifest request action is answered with a broadcast built from
 * today's daily. Every other action adds or removes the intent's shipment ids and descriptions
 * from the stored comma-joined lists. It then writes the result to user preferences and today's
 * daily, copies that daily to linked co-driver sessions, saves it, requests an incremental
 * preference sync, and reports success or an error code.
 */
package com.solnonia.hos_integration.receivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EnumParser
import app.request.ServerRequestType
import org.joda.time.DateTime

class ShipmentReceiver(
    context: Context, intent: Intent,
    userSession: IUserSession,
    private val driverDailyUtil: DriverDailyUtil,
    private val syncHelper: SyncRequestManager
) : AbstractReceiver(context, intent, userSession) {

    companion object {
        private val TAG = ShipmentReceiver::class.java.simpleName
    }

    enum class ShipmentActionType {
        ADD,
        REMOVE
    }

    /**
     * Drops null or empty entries in place through the iterator, because removing from the set
     * while looping over it directly would throw ConcurrentModificationException.
     */
    private fun removeEmptyStrings(strings: MutableSet<String>) {
        val itr = strings.iterator()
        while (itr.hasNext()) {
            if (TextUtils.isEmpty(itr.next())) {
                itr.remove()
            }
        }
    }

    /**
     * ADD or REMOVE shipments process logic.
     * The logic is same, except when add we add when remove we remove. The shipments are
     * stored in the user preferences and on today's daily.
     */
    private fun verifyAuthenticated() {
        // ADD is passed as the fallback when HOS_ACTION_TYPE is parsed, and the chosen type also
        // picks the error code in the catch block.
        val actionType = EnumParser.valueOfOrDefault(
            ShipmentActionType::class.java,
            intent.getStringExtra("HOS_ACTION_TYPE"), ShipmentActionType.ADD
        )
        try {
            val shipmentIdList = userPreferenceUtil.shipmentIds
            val shipmentIds = LinkedHashSet<String>()
            // The stored list is comma-joined, and dropLastWhile strips trailing empties, so an
            // empty preference gives an empty set instead of one blank entry.
            shipmentIds.addAll(shipmentIdList.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() })
            val shipmentDescriptionList = userPreferenceUtil.shipmentDescriptions
            val shipmentDescriptions = LinkedHashSet<String>()
            shipmentDescriptions.addAll(shipmentDescriptionList.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() })
            val inShipmentIds = intent.getStringArrayExtra(
                "HOS_SHIPMENT_ID"
            )
            val specifiedShipmentIds = LinkedHashSet<String>()
            specifiedShipmentIds.addAll(inShipmentIds)

            val inShipmentDescriptions =
                intent.getStringArrayExtra("HOS_SHIPMENT_DESCRIPTION")
            val specifiedShipmentDescriptions = LinkedHashSet<String>()
            specifiedShipmentDescriptions.addAll(inShipmentDescriptions)
            // Sets keep insertion order and ignore duplicates: stored "A,B" with incoming [B, C]
            // becomes A,B,C on ADD and A on REMOVE.
            if (actionType === ShipmentActionType.ADD) {
                shipmentIds.addAll(specifiedShipmentIds)
                shipmentDescriptions.addAll(specifiedShipmentDescriptions)
            } else {
                shipmentIds.removeAll(specifiedShipmentIds)
                shipmentDescriptions.removeAll(specifiedShipmentDescriptions)
            }
            // Clears blanks that survive the split, such as the leading one from ",A", or that
            // arrive inside the intent arrays.
            removeEmptyStrings(shipmentIds)
            removeEmptyStrings(shipmentDescriptions)
            val daily = hosAlgorithm.getDailyAt(DateTime.now())
            val shipmentIdsString = TextUtils.join(",", shipmentIds)
            val shipmentDescription = TextUtils.join(",", shipmentDescriptions)
            // Save shipments to user preference
            userPreferenceUtil.shipmentIds = shipmentIdsString
            userPreferenceUtil.shipmentDescriptions = shipmentDescription
            // The daily keeps the joined ids in trailer and the joined descriptions through
            // setFirmwareVersion, matching the preference values just saved.
            daily.trailer = shipmentIdsString
            daily.setFirmwareVersion(shipmentDescription)
            // Each linked co-driver session gets a copy of the updated daily before the primary
            // daily is saved.
            for (coSession in userSession.linkedSessions) {
                driverDailyUtil.copyPrimaryToCoDriver(coSession, daily)
            }
            driverDailyUtil.updateDaily(userSession, daily, false)
            syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)
            sendResult()

        } catch (ex: Exception) {
            // Any exception above skips sendResult and is reported here instead, with code 20 for
            // ADD and 21 for REMOVE and a null message sent as an empty string.
            val code = if (actionType === ShipmentActionType.ADD)
                20
            else
                21
            Log.e(TAG, "ADD/REMOVE shipment from intent failed", ex)
            sendErrorResult(code, if (ex.message == null) "" else ex.message!!)
        }

    }

    private fun sendShippingManifest() {
        val daily = hosAlgorithm.getDailyAt(DateTime.now())
        // The reply action is the request action with "_RESULT" appended, and success is marked
        // with Activity.RESULT_OK.
        val i = Intent(intent.action + "_RESULT")
        i.putExtra("RESULT_CODE", Activity.RESULT_OK)

        i.putExtra("HOS_EXTRA_SM_DRIVER_ID", daily.dailyId)
        i.putExtra("HOS_EXTRA_SM_SHIPPER_NAME", daily.deviceName)
        // Document numbers and commodities are comma-joined text on the daily: "D1,D2," yields
        // [D1, D2] and an empty string yields an empty array.
        i.putExtra("HOS_EXTRA_SM_DOCUMENT_NUMBERS",
                daily.locationName.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray())
        i.putExtra("HOS_EXTRA_SM_COMMODITY",
                daily.dailyNotes.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray())
        context.sendBroadcast(i)
    }

    /**
     * Only the exact manifest action takes the read path; any other action, including a null one,
     * edits shipments.
     */
    override fun execute() {
        if ("com.solnonia.intent.action.HOS_GET_SHIPPING_MANIFEST" == intent.action) {
            sendShippingManifest()
        } else {
            verifyAuthenticated()
        }
    }
}
