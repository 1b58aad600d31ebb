/*
 * Shows or hides the activity's malfunction menu item to match each emitted Boolean, doing nothing
 * while that item is null.
 */
package com.solnonia.vtlib.util;

import android.view.MenuItem;

final class MalfunctionMenuVisibilityConsumer<T> implements io.reactivex.functions.Consumer<Boolean> {

    MalfunctionMenuVisibilityConsumer(VtActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Boolean aBoolean) {
        MenuItem item = activity.menuMalfunctionIndicator;
        if (item != null) {
            item.setVisible(aBoolean);
        }
    }

    final VtActivity activity;
}
