/*
 * Click listener that opens a point row's severity spinner by calling performClick on it, so the
 * view it is attached to acts like the spinner when tapped.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;

final class ClickPerformer implements View.OnClickListener {
    final DvirBaseFragment.DvirPointHolder viewHolder;

    @Override
    public final void onClick(View view) {
        this.viewHolder.getSeveritySpinner().performClick();
    }

    ClickPerformer(DvirBaseFragment.DvirPointHolder holder) {
        super();
        this.viewHolder = holder;
    }

}
