/*
 * Refreshes the DVIR history screen when a connectivity broadcast arrives, by asking the
 * fragment's presenter to reload for the current session at the current time.
 */
package com.solnonia.drivertraq.dvir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTime;

public final class ConnectivityReceiver extends BroadcastReceiver {
    final DvirHistoryFragment fragment;

    ConnectivityReceiver(DvirHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as connected, so only broadcasts that set noConnectivity to true
        // skip the refresh.
        if (!intent.getBooleanExtra("noConnectivity", false)) {
            this.fragment.getDvirHistoryPresenter().onSessionUpdated(this.fragment.getUserSession(), DateTime.now());
        }
    }
}
