/*
 * Shows or hides a linked text config editor according to a spinner's current choice. After each
 * selection the spinner editor compares its parameter's new value with an expected string, then
 * sets the target editor VISIBLE on a match and GONE otherwise.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.model.impl.SpinnerEldConfigParamEditor;

import java.util.Objects;

public final class ConfigSpinnerVisibilityEditor extends SpinnerEldConfigParamEditor {
    final VbusDevice owner;
    final String expectedValue;
    final ConfigTextVisibilityEditor visibilityTarget;
    final Context context;
    final IAsset asset;

    ConfigSpinnerVisibilityEditor(VbusDevice owner, String expectedValue,
            ConfigTextVisibilityEditor visibilityTarget, Context context, IAsset asset, Context context1,
            EldConfigParam eldConfigParam, int labelId, int layoutId) {
        super(context1, eldConfigParam, labelId, layoutId);
        this.owner = owner;
        this.expectedValue = expectedValue;
        this.visibilityTarget = visibilityTarget;
        this.context = context;
        this.asset = asset;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The parent call runs first so that getEldConfigParam() already holds the value just
        // picked when it is compared below.
        super.onItemSelected(parent, view, position, id);
        String value = getEldConfigParam().getValue();
        // Objects.equals also treats two nulls as a match, so a null expected value shows the
        // target while the parameter has no value.
        boolean showTarget = Objects.equals(expectedValue, value);
        visibilityTarget.setVisibility(showTarget ? View.VISIBLE : View.GONE);
    }
}
