/*
 * Reacts to content changes by comparing the changed URI with three table URIs and updating the
 * matching parts of the host fragment. A user table change redraws the user tiles and restarts
 * refresh. A logged-in user table change passes on the current sessions. An account property
 * change reloads the configured buttons for the current screen orientation and then restarts
 * refresh. A URI that matches none of the three does nothing.
 */
package app.hos.refresh;

import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ContentChangeObserver  extends ContentObserver {
    @Override
    public void onChange(boolean selfChange) {
        // The single-argument form delegates with a null URI, so it only acts if one of the table
        // URIs compares equal to null.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (Intrinsics.areEqual(uri, VtContract.UserTable.accessor.getUri())) {
            HosTileFragment.updateUserTiles(this.host);
            HosTileFragment.restartRefresh(this.host);
        } else if (Intrinsics.areEqual(uri, VtContract.LoggedInUserTable.accessor.getUri())) {
            // A new ArrayList is built from the sessions, so the host receives its own list rather
            // than the app state's collection.
            HosTileFragment.updateLinkedSessions(this.host, new ArrayList<>(host.getAppState().getSessions()));
        } else if (Intrinsics.areEqual(uri, VtContract.AccountPropertyTable.accessor.getUri())) {
            HosAccountProperties acctPropUtils = host.getAcctPropUtils();
            Resources resources = host.getAppContext().getResources();
            // Buttons depend on orientation, so the current resource configuration is read at
            // change time rather than cached.
            HosTileFragment.updateButtons(this.host, acctPropUtils.getHosConfiguredButtons(resources.getConfiguration().orientation));
            HosTileFragment.restartRefresh(this.host);
        }
    }

    ContentChangeObserver(HosTileFragment host, Handler handler) {
        super(handler);
        this.host = host;
    }

    final HosTileFragment host;
}
