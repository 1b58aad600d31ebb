/*
 * Reloads the DVIR history through its presenter, using the current session and time, when the
 * driver daily table or DVIR form table changes.
 */
package com.solnonia.drivertraq.dvir;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import org.joda.time.DateTime;

public final class DvirSyncObserver extends ContentObserver {
    final DvirHistoryFragment fragment;

    DvirSyncObserver(DvirHistoryFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Calling equals on the contract Uri keeps a null uri from throwing, because a null uri
        // simply matches nothing.
        if (VtContract.DriverDailyTable.getDriverDailyUri().equals(uri)
                || VtContract.DvirFormTable.getUri().equals(uri)) {
            this.fragment.getDvirHistoryPresenter().onSessionUpdated(this.fragment.getUserSession(), DateTime.now());
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Change notices without a Uri are treated as daily changes, so they trigger a reload.
        onChange(selfChange, VtContract.DriverDailyTable.getDriverDailyUri());
    }
}
