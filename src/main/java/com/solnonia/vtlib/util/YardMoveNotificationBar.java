/*
 * Notification bar for the personal-conveyance and yard-move states. The constructor inflates the
 * bar's layout against the given container without attaching it, then posts a runnable to the
 * container, which runs later on the container's message queue. show sets the label and makes the
 * bar visible, and hide removes it from layout.
 */
package com.solnonia.vtlib.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.shared.core.R;

import kotlin.jvm.internal.Intrinsics;

public final class YardMoveNotificationBar {

    private final  View view;
    private final  ViewGroup container;

    private final void scheduleBinding() {
        container.post((Runnable) (new ParentLayoutRunnable(this)));
    }

    public final void show(boolean shouldResetMenu) {
        TextView messageView = (TextView) this.view.findViewById(R.id.notificationMessageTV);
        // true selects the personal conveyance label, false the yard moves label.
        if (shouldResetMenu) {
            messageView.setText(R.string.scd_personal_conveyance_label);
        } else {
            messageView.setText(R.string.scd_yard_moves_label);
        }

        view.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        view.setVisibility(View.GONE);
    }

    public YardMoveNotificationBar(ViewGroup viewGroup) {
        super();
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");

        container = viewGroup;
        // Passing the container as parent gives the layout its parameters, while false leaves the
        // view unattached here.
        View inflated = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_use_yard_move_notification_bar, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflated, "LayoutInflater.from(view\u2026on_bar, viewGroup, false)");
        this.view = inflated;
        scheduleBinding();
    }

    /**
     * Static read access to a bar's inflated view.
     */
    public static final  View getView(YardMoveNotificationBar bar) {
        return bar.view;
    }

    public static final  ViewGroup getContainer(YardMoveNotificationBar bar) {
        return bar.container;
    }
}
