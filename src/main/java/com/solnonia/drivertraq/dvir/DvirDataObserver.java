/*
 * Watches content changes and reloads the matching part of the form selection fragment, choosing
 * the work by which table's Uri changed. Form and form-media changes reload the form lists, daily
 * changes re-read the daily and its asset and then redraw, and DVIR changes reload the history.
 * Any other Uri does nothing.
 */
package com.solnonia.drivertraq.dvir;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

public final class DvirDataObserver extends ContentObserver {
    final SelectDvirFormFragment fragment;

    DvirDataObserver(SelectDvirFormFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.equals(VtContract.DvirFormTable.getUri())
                || uri.equals(VtContract.DvirFormMediaMapTable.getUri())) {
            SelectDvirFormFragment.loadDvirForms(this.fragment);
        } else if (uri.equals(VtContract.DriverDailyTable.getDriverDailyUri())) {
            // Fetches a fresh daily for the local date the fragment already holds, so the fragment
            // must have a daily set before any daily change arrives.
            SelectDvirFormFragment.setDaily(this.fragment, this.fragment.getHosAlgorithm().getDaily(SelectDvirFormFragment.getDaily(this.fragment).getLocalDate()));
            // The asset is looked up from the daily just refreshed on the line above.
            SelectDvirFormFragment.setAsset(this.fragment, SelectDvirFormFragment.getDaily(this.fragment).getAsset());
            SelectDvirFormFragment.refreshUi(this.fragment);
        } else if (uri.equals(VtContract.DvirTable.getDvirUri())) {
            SelectDvirFormFragment.loadDvirHistory(this.fragment);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // A change notice without a Uri is passed on with the user table Uri, so only a branch
        // whose Uri equals that one runs.
        onChange(selfChange, VtContract.UserTable.getUri());
    }
}
