package com.solnonia.vtlib.form.perform;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

/**
 * Observe the DvirPoint Uri and, when it changes, reload the Dvir cache and rebind the Dvir state.
 */
public final class PerformCacheObserver extends ContentObserver {

    /**
     * Reacts only to the DvirPoint Uri, and only to an exact match.
     */
    final DvirFinishFragment presenter;

    PerformCacheObserver(DvirFinishFragment presenter, Handler handler) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (Intrinsics.areEqual(uri, VtContract.DvirPointTable.getUri())) {
            // The cache is reloaded before rebinding so the bind reads freshly indexed points and
            // area completed counts.
            presenter.getDvirCache().reloadCaches();
            presenter.bindDvirState();
        }
    }
}
