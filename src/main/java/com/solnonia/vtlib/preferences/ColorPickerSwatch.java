/*
 * Draws one color as a filled oval background and hands that color to its listener when tapped.
 * The checked flag is fixed at construction; it adds a dark gray ring and sets the view's selected
 * state, so a new selection means new swatches, as ColorPickerPalette makes when it redraws.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One round color swatch of the palette; the selected one is drawn with a ring.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    /** Told the color of a tapped swatch. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (checked) {
            // The ring is 3 dp wide, which is 6 px at density 2.0.
            circle.setStroke(Math.round(3 * context.getResources().getDisplayMetrics().density), Color.DKGRAY);
        }
        setBackground(circle);
        setSelected(checked);
        setOnClickListener(this);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, a tap does nothing.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
