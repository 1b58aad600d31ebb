/*
 * Base view for editing one device setting. The constructor stores the setting and a layout id,
 * sets full-width layout params, inflates that layout into itself and fills the label from the
 * setting. Subclasses supply the layout and override isValid and setValue, which by default report
 * valid and do nothing.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.DimenRes;
import app.IdRes;

public abstract class EldConfigParamEditor extends LinearLayout {
    private final EldConfigParam eldConfigParam;
    private final int layoutResId;

    public final EldConfigParam getEldConfigParam() {
        return this.eldConfigParam;
    }

    public boolean isValid() {
        return true;
    }

    public void setValue(String value) {
    }

    protected void bindLabel() {
        View view = this.findViewById(IdRes.tvLabel);
        ((TextView)view).setText(this.eldConfigParam.getLabel());
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // The layout must contain a TextView with id tvLabel, because bindLabel casts the view
        // found there and uses it, and a missing view would throw.
        inflater.inflate(this.layoutResId, this);
        this.bindLabel();
    }

    public EldConfigParamEditor(Context context, EldConfigParam eldConfigParam, int layoutResId) {
        super(context);
        this.eldConfigParam = eldConfigParam;
        this.layoutResId = layoutResId;
        // A default_gap bottom margin separates the editors.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int)context.getResources().getDimension(DimenRes.default_gap));
        this.setLayoutParams(params);
        // Runs last, after both fields are assigned, because inflateLayout reads layoutResId and
        // bindLabel reads eldConfigParam; a subclass override of bindLabel runs here before that
        // subclass's own fields are initialized.
        this.inflateLayout();
    }
}
