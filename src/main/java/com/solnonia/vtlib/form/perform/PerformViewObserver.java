package com.solnonia.vtlib.form.perform;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * While this view is loaded, listen for changes to points and refresh the view's Dvir when a point has changed.
 */
public final class PerformViewObserver extends ContentObserver {

    final DvirBaseFragment view;

    /**
     * Callbacks run on the given Handler's thread.
     */
    PerformViewObserver(DvirBaseFragment view1, Handler handler) {
        super(handler);
        view = view1;
    }

    /**
     * Changes reported without a Uri pass null, so they go through the same exact-match test as
     * the two-argument form.
     */
    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Only an exact match with the DvirPoint Uri refreshes the view; changes to other Uris,
        // child Uris included, are ignored.
        if (Intrinsics.areEqual(uri, VtContract.DvirPointTable.getUri())) {
            view.refreshDvirFromCache();
        }
    }
}
