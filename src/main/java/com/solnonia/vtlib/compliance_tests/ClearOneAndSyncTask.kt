/*
 * Reads one malfunction from a result intent, records a clear event for it with the sticky vehicle
 * bus data and the current time, then requests an incremental sync and returns true.
 */
package com.solnonia.vtlib.compliance_tests

import android.content.Intent
import app.eld.malfunction.ClearMalfunctionEvent
import app.event.VbusDataEvent
import app.request.ServerRequestType
import com.solnonia.vtlib.model.impl.EldMalfunction
import java.util.concurrent.Callable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

/**
 * Clears the single malfunction passed back in [intent], and triggers an incremental sync.
 */
internal class ClearOneAndSyncTask(
    private val dialog: MalfunctionListDialog,
    private val intent: Intent?
) : Callable<Boolean> {

    override fun call(): Boolean {
        // A null intent or a missing extra makes the non-null cast throw, so the task fails before
        // any event is recorded.
        val m = intent?.getSerializableExtra(dialog.malfunctionExtraKey) as EldMalfunction

        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
        ClearMalfunctionEvent(
            dialog.userSession, vbusData, m, DateTime.now()
        ).createEvent()

        dialog.appComponent.syncManager
            .requestSync(ServerRequestType.INCREMENTAL_SYNC, dialog.userSession)

        return true
    }
}
