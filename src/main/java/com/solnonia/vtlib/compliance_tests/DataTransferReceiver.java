/*
 * Reacts to local data-transfer broadcasts for its owning test, using the same record rules as the
 * poll. A monitoring action writes a monitoring marker. A success action sends pending diagnostics
 * and closes an open unconfirmed record. A failure action opens or escalates the unconfirmed
 * record and may add a DiagTransfer event. Nothing happens unless the owner's isApplicable holds
 * and the intent carries an action.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import org.joda.time.DateTime;

public final class DataTransferReceiver extends BroadcastReceiver {
    final IUserSession userSession;
    final EldMalfunctionDao malfunctionDb;
    final DataTransferComplianceTest owner;

    DataTransferReceiver(DataTransferComplianceTest owner, EldMalfunctionDao malfunctionDb, IUserSession userSession) {
        this.owner = owner;
        this.malfunctionDb = malfunctionDb;
        this.userSession = userSession;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(this.owner.isApplicable() && action != null) {
            DateTime now = DateTime.now();
            // Looked up once before the switch; only the success and failure cases use it.
            EldMalfunction unconfEvent = this.malfunctionDb.findLatestEvent(this.owner.getLastSyncTime(), EventType.UnconfirmedDataTransfer);
            switch(action) {
                case "com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION":
                    DataTransferComplianceTest.recordMonitoringStart(this.owner, now, this.owner.getLastSyncTime());
                    break;
                case "com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION":
                    DataTransferComplianceTest.dispatchSendPending(this.owner, this.owner.getLastSyncTime());
                    // Only an open record is closed, matching the poll's handling of a successful
                    // ping.
                    if(unconfEvent != null && unconfEvent.getEndTimestamp() == null) {
                        DataTransferComplianceTest.recordSuccess(this.owner, unconfEvent, now);
                    }
                    break;
                case "com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION":
                    VbusData vbusData = this.owner.getVbusData();
                    DataTransferComplianceTest.recordFailure(this.owner, now, unconfEvent, vbusData);
                    // A DiagTransfer event is added only when none exists yet for the id and the
                    // session is not primary.
                    if(this.malfunctionDb.hasEventOfType(this.owner.getLastSyncTime(), EventType.DiagTransfer) || this.userSession.isPrimary()) {
                        break;
                    }

                    String failureMessage;
                    // Missing extras and a missing message key both give an empty string, so the
                    // event never gets a null message.
                    if(intent.getExtras() == null) {
                        failureMessage = "";
                    } else {
                        Bundle extras = intent.getExtras();
                        failureMessage = extras.getString("com.solnonia.vtlib.EXTRA_FAILURE_MESSAGE", "");
                    }

                    DataTransferComplianceTest.getEventFactory(this.owner).createEvent(this.userSession, vbusData, EventType.DiagTransfer, failureMessage, now).save();
            }
        }

    }
}
