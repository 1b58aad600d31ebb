package com.solnonia.vtlib.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adds the notification bar's view to its container, once the container has been laid out.
 */
final class ParentLayoutRunnable implements Runnable {
    final YardMoveNotificationBar bar;

    ParentLayoutRunnable(YardMoveNotificationBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        View view = YardMoveNotificationBar.getView(bar);
        ViewGroup container = YardMoveNotificationBar.getContainer(bar);
        if (view.getParent() == null) {
            container.addView(view);
        }
    }
}
