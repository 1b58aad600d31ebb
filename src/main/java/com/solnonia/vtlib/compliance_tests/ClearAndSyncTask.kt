/*
 * Takes a snapshot of every malfunction row in the dialog's adapter, records a clear event for
 * each with the sticky vehicle bus data and the current time, then requests one incremental sync
 * for the user session and returns true.
 */
package com.solnonia.vtlib.compliance_tests

import android.database.Cursor
import app.eld.malfunction.ClearMalfunctionEvent
import app.event.VbusDataEvent
import app.request.ServerRequestType
import java.util.concurrent.Callable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

/**
 * Marks all items in [MalfunctionListDialog.adapter] as cleared, and triggers an incremental sync.
 */
internal class ClearAndSyncTask(
    private val dialog: MalfunctionListDialog
) : Callable<Boolean> {

    override fun call(): Boolean {

        // All rows are read into the list before any clear event is created.
        val list = (0 until dialog.adapter.count).map {
            val c = dialog.adapter.getItem(it) as Cursor
            dialog.malfunctionDbHelper.fromCursor(c)
        }
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        for (m in list) {
            ClearMalfunctionEvent(
                dialog.userSession, vbusData, m, DateTime.now()
            ).createEvent()
        }

        dialog.appComponent.syncManager
            .requestSync(ServerRequestType.INCREMENTAL_SYNC, dialog.userSession)

        return true
    }
}
