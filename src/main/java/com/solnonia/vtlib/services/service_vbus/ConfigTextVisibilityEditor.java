/*
 * Text config editor whose visibility is set each time its label is bound, from whether the
 * asset's stored ELD config value equals an expected string.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.view.View;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.model.impl.TextEldConfigParamEditor;

import java.util.Objects;

public final class ConfigTextVisibilityEditor extends TextEldConfigParamEditor {
    final VbusDevice owner;
    final String expectedValue;
    final IAsset asset;
    final Context context;

    ConfigTextVisibilityEditor(VbusDevice owner, String expectedValue, IAsset asset, Context context,
            Context context1, EldConfigParam eldConfigParam) {
        super(context1, eldConfigParam);
        this.owner = owner;
        this.expectedValue = expectedValue;
        this.asset = asset;
        this.context = context;
    }

    @Override
    protected void bindLabel() {
        super.bindLabel();
        // Sets the starting visibility from the asset's saved value; a
        // ConfigSpinnerVisibilityEditor that targets this editor then updates it on each new
        // selection.
        setVisibility(Objects.equals(expectedValue, asset.getEldConfigValue()) ? View.VISIBLE : View.GONE);
    }
}
