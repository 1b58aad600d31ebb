/*
 * Sets the activity's diagnostic menu item visible or hidden to match each Boolean, skipping that
 * step while the item is null. On false it also clears the session's unread alert and stops the
 * unread animation.
 */
package com.solnonia.vtlib.util;

import android.view.MenuItem;

final class DiagnosticMenuVisibilityConsumer<T> implements io.reactivex.functions.Consumer<Boolean> {

    DiagnosticMenuVisibilityConsumer(VtActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Boolean aBoolean) {
        MenuItem item = activity.menuDiagnosticIndicator;
        if (item != null) {
            item.setVisible(aBoolean);
        }

        if (!aBoolean) {
            activity.malUtil.setUnreadAlert(activity.getUserSession(), false);
            activity.stopAnimatedUnreadDiagMenuItem();
        }
    }

    final VtActivity activity;
}
