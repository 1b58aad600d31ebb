/*
 * Turns content-provider change notifications for the logged-in user, user and account-property
 * tables into drawer refreshes on MainActivityDrawer. Each URI picks its own set of refresh calls,
 * and updateDrawer runs after the data for that URI is reloaded.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import java.util.Objects;

public final class DataChangeObserver extends ContentObserver {
    final MainActivityDrawer drawer;

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (Objects.equals(VtContract.LoggedInUserTable.accessor.getUri(), uri)) {
            MainActivityDrawer.refreshLoggedInUser(this.drawer);
        }

        // A logged-in user change reaches this block after refreshLoggedInUser has run. With an
        // empty session list the items are not rebuilt and the drawer is not updated.
        if (Objects.equals(VtContract.LoggedInUserTable.accessor.getUri(), uri) || Objects.equals(VtContract.UserTable.accessor.getUri(), uri)) {
            if (MainActivityDrawer.getUserSessions(this.drawer).size() > 0) {
                MainActivityDrawer.setDrawerItems(this.drawer, MainActivityDrawer.getAccountHelper(this.drawer).isDriver(this.drawer.getUserPrefs()));
                MainActivityDrawer.updateDrawer(this.drawer);
            }
        }

        if (Objects.equals(uri, VtContract.AccountPropertyTable.accessor.getUri())) {
            MainActivityDrawer.refreshAccountProperties(this.drawer);
            MainActivityDrawer.updateDrawer(this.drawer);
        }

    }

    @Override
    public void onChange(boolean selfChange) {
        // A notification without a URI is handled as a logged-in user change, so it runs both the
        // user refresh and the item rebuild.
        this.onChange(selfChange, VtContract.LoggedInUserTable.accessor.getUri());
    }

    DataChangeObserver(MainActivityDrawer drawer, Handler handler) {
        super(handler);
        this.drawer = drawer;
    }
}
