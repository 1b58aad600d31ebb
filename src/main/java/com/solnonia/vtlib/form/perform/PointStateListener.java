/*
 * Reacts to a change in a point's tri-state checkbox: the point's severity becomes MINOR when the
 * new value is DEFECTIVE and is cleared otherwise, the severity spinner is rebound through the
 * fragment, then the value is set and the point saved.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.form.view.TriStateCheckBox;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.DvirPointSeverity;

import kotlin.jvm.internal.Intrinsics;

public final class PointStateListener implements TriStateCheckBox.ValueChangeListener {
    final DvirBaseFragment severityClickListener;
    final DvirPoint dvirPoint;
    final SeverityAdapter severityAdapter;
    final DvirBaseFragment.DvirPointHolder viewHolder;

    @Override
    public void onValueChanged(TriStateValue triStateValue) {
        Intrinsics.checkParameterIsNotNull(triStateValue, "triStateValue");
        // Severity is assigned before bindSeverity receives the point, and the value before
        // savePoint, so each call sees the updated fields.
        this.dvirPoint.setSeverity(triStateValue == TriStateValue.DEFECTIVE ? DvirPointSeverity.MINOR : null);
        this.severityClickListener.bindSeverity(this.severityAdapter, this.dvirPoint, this.viewHolder);
        this.dvirPoint.setValue(triStateValue);
        this.severityClickListener.savePoint(this.dvirPoint);
    }

    PointStateListener(DvirBaseFragment fragment, DvirPoint point, SeverityAdapter adapter, DvirBaseFragment.DvirPointHolder holder) {
        this.severityClickListener = fragment;
        this.dvirPoint = point;
        this.severityAdapter = adapter;
        this.viewHolder = holder;
    }
}
