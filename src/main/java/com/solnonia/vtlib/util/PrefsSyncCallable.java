/*
 * Keeps user preferences in step with the algorithm's latest history. It copies that history's
 * personal-use and yard-move flags into the host's prefs and requests one incremental sync if
 * either flag changed. When the session is active and the first history is not Driving, it sends a
 * local broadcast to stop the on-duty chain and the inter subscription. The result is the host's
 * pending-requests flag, read after these side effects.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;

import app.request.ServerRequestType;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IHosAlgorithm;

import java.util.concurrent.Callable;

final class PrefsSyncCallable<V> implements Callable<Boolean> {
    final HosAlgChangeListener holder;

    @Override
    public Boolean call() {
        return this.runSync();
    }

    public final boolean runSync() {
        boolean isChanged = false;
        // Both flags are read from the same last history, so the two prefs stay consistent with
        // one record.
        IDriverHistory driverHistory = this.algorithm.getLastHistory();
        boolean personalUseOn = driverHistory.isPersonalUseOn();
        if (this.holder.host.getUserPrefs().isPersonalUseOn() != personalUseOn) {
            this.holder.host.getUserPrefs().setPersonalUseOn(personalUseOn);
            isChanged = true;
        }

        boolean yardMoveOn = driverHistory.isYardMoveOn();
        if (this.holder.host.getUserPrefs().isYardMoveOn() != yardMoveOn) {
            this.holder.host.getUserPrefs().setYardMoveOn(yardMoveOn);
            isChanged = true;
        }

        // One sync covers both flag changes; none is sent when both prefs already matched.
        if (isChanged) {
            this.holder.host.getAppComponent().getSyncManager().requestSync(ServerRequestType.INCREMENTAL_SYNC, this.holder.host.getUserSession());
        }

        // This check does not depend on isChanged, so the broadcast can go out without a sync.
        if (this.holder.host.getUserSession().isActive() && this.algorithm.getFirstHistory().getEventType() != EventType.Driving) {
            Intent stopChainFirstIntent = new Intent("STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.holder.host).sendBroadcast(stopChainFirstIntent);
        }

        return this.holder.host.hasPendingRequests();
    }

    PrefsSyncCallable(HosAlgChangeListener holder, IHosAlgorithm algorithm) {
        this.holder = holder;
        this.algorithm = algorithm;
    }

    /**
     * Set in the constructor and read again on every call, so each run sees the algorithm's
     * current first and last histories.
     */
    final IHosAlgorithm algorithm;

}
