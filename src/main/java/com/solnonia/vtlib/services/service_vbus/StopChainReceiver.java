/*
 * Broadcast receiver that stops the handler's timers by intent action. One action stops the
 * no-vbus-data chain; the other disposes the on-duty timer and then stops the inter subscription.
 * Any other action only writes the log line.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class StopChainReceiver extends BroadcastReceiver {
    final VbusConnectionHandler service;

    StopChainReceiver(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The log message is fixed, whatever the action.
        Log.i(VbusConnectionHandler.getTag(service), "stopOnDutyTimeoutChainAndInterSubscription: " + DateTime.now().toString("hh:mm:ss"));
        // The constant comes first and areEqual is null-safe, so an intent with a null action
        // matches neither branch.
        if (Intrinsics.areEqual((Object) "STOP_NO_VBUS_DATA_CHAIN_SUBSCRIPTION", (Object) intent.getAction())) {
            VbusConnectionHandler.stopNoVbusDataChain(service);
        } else if (Intrinsics.areEqual((Object) "STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION", (Object) intent.getAction())) {
            VbusConnectionHandler.disposeOnDutyTimer(service);
            VbusConnectionHandler.stopInterSubscription(service);
        }
    }
}
