/*
 * Periodic job on the worker handler that builds driver statuses for all logged-in sessions and
 * then reschedules itself one update period later. It asks for a send when vehicle power is on,
 * when this session's first history event is Driving, or when the connection status has flipped
 * between CONNECTED and DISCONNECTED since it was last stored on the watcher. That decision goes
 * to updateDriverStatuses as scheduleSend, with the five-minute spacing left in force.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.os.Handler;

import app.event.ConnectionStatusEvent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;

import org.greenrobot.eventbus.EventBus;

public final class DriverStatusPoller implements Runnable {
    final DriverStatusWatcher owner;
    final IUserSession userSession;
    final Handler handler;

    DriverStatusPoller(DriverStatusWatcher owner, IUserSession userSession, Handler handler) {
        this.owner = owner;
        this.userSession = userSession;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            UserSessionManager usm = VtApplication.Companion.getUserSessionManager(DriverStatusWatcher.contextOf(owner));

            // Only this poller's own session decides the Driving check, but statuses are built for
            // every logged-in session below.
            EventType currentStatus = userSession.getHosAlgorithm().getFirstHistory().getEventType();
            boolean drivingOrPowerOn = usm.getPowerOn() || currentStatus == EventType.Driving;
            ConnectionStatus status = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus();
            // A change between connected and disconnected always forces a send
            if (status == ConnectionStatus.CONNECTED || status == ConnectionStatus.DISCONNECTED) {
                // Statuses other than CONNECTED or DISCONNECTED neither force a send nor replace
                // the stored value; since the watcher starts as DISCONNECTED, the first CONNECTED
                // reading forces a send.
                if (status != DriverStatusWatcher.connectionStatusOf(owner)) {
                    drivingOrPowerOn = true;
                    DriverStatusWatcher.setConnectionStatus(owner, status);
                }
            }

            DriverStatusWatcher.driverStatusSenderOf(owner).updateDriverStatuses(
                    usm.getLoggedInSessions(),
                    drivingOrPowerOn,
                    false);
        } finally {
            // Reposting in finally keeps polling going even when a step above throws, though the
            // exception still leaves run.
            handler.postDelayed(this, DriverStatusWatcher.accountPropertyUtilOf(owner).getDriverStatusUpdateFrequency().getMillis());
        }
    }
}
