/*
 * Retries driver-status uploads when connectivity changes. On a connectivity-change broadcast, and
 * only while the network reports as available, it asks the sender to upload statuses for every
 * logged-in session, keyed by each session's account and last sync id.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectivityReceiver extends BroadcastReceiver {
    final DriverStatusSender sender;

    ConnectivityReceiver(DriverStatusSender sender) {
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which fails the comparison below, so nothing
        // happens.
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, ConnectivityManager.CONNECTIVITY_ACTION) && DriverStatusSender.networkUtilsOf(sender).isNetworkAvailable()) {
            UserSessionManager usm = VtApplication.Companion.getUserSessionManager(DriverStatusSender.contextOf(sender));
            Set<? extends IUserSession> userSessions = usm.getLoggedInSessions();

            for (IUserSession userSession : userSessions) {
                // uploadStatus checks network availability again and then queues one send task per
                // session on AsyncTask's executor; an empty session set uploads nothing.
                DriverStatusSender.uploadStatus(sender, userSession.getAccount(), userSession.getUserPreferenceUtil().getLastSyncId());
            }
        }
    }
}
