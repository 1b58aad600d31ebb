/*
 * Behaves as a MaterialButton, except that below API 21 its icon is wrapped with DrawableCompat so
 * compat tinting can apply to it.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonCompat extends MaterialButton {
    public MaterialButtonCompat(Context context) {
        this(context, (AttributeSet) null);
    }

    public MaterialButtonCompat(Context context, AttributeSet attributeSet) {
        // Passes the material button style attribute as the default, so both shorter constructors
        // end up styled like a standard MaterialButton.
        this(context, attributeSet, com.google.android.material.R.attr.materialButtonStyle);
    }

    public MaterialButtonCompat(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (Build.VERSION.SDK_INT < 21) {
            // Runs after super has set the icon from attributes, so the wrapped drawable replaces
            // the one just loaded.
            setIcon(DrawableCompat.wrap(getIcon()));
        }
    }
}
