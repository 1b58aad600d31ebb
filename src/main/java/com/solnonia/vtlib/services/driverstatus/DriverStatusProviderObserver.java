/*
 * Refreshes the sender's cached driver-status limit from the account properties whenever the
 * account-property table changes. The limit is the value saveStatus passes to insertAndTrim.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class DriverStatusProviderObserver extends ContentObserver {
    final DriverStatusSender sender;

    DriverStatusProviderObserver(DriverStatusSender sender, Handler handler) {
        super(handler);
        this.sender = sender;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument form delegates with a null uri, which the other form ignores.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        DriverStatusSender.setDriverStatusLimit(sender, DriverStatusSender.accountPropertyUtilOf(sender).getDriverStatusCacheSize());
    }
}
