/*
 * LinearLayout that replaces a color background with a bottom-to-top two-stop GradientDrawable
 * rectangle, optionally with rounded corners, and can force a square size. The attribute
 * constructors read radius, isSquare and hasBorderRadius, then convert the current background.
 * setBackgroundColor goes through the same gradient path. The context-only constructor reads no
 * attributes, so it keeps the field defaults and leaves the background untouched.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.common.Styleable;

public class ExtendedLinearLayout extends LinearLayout {
    /**
     * Used only when hasBorderRadius is true. readAttributes defaults it to 30 when the attribute
     * is absent, so the 0 here remains only for the context-only constructor.
     */
    private float cornerRadius = 0.0F;
    private boolean isSquare;
    private boolean hasBorderRadius = false;

    private void readAttributes(Context context, AttributeSet attrs) {
        // Recycled in finally, so the TypedArray is released even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ExtendedLinearLayout, 0, 0);
        try {
            this.cornerRadius = typedArray.getDimension(Styleable.ExtendedLinearLayout_radius, 30f);
            this.isSquare = typedArray.getBoolean(Styleable.ExtendedLinearLayout_isSquare, false);
            this.hasBorderRadius = typedArray.getBoolean(Styleable.ExtendedLinearLayout_hasBorderRadius, false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isSquare) {
            // Uses the width spec when the height is unconstrained, or when the width is
            // constrained and smaller; otherwise it uses the height spec. For example, width
            // AT_MOST 300 and height EXACTLY 500 give the width spec for both sides. The whole
            // spec, mode included, is reused.
            int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)
                    ? widthMeasureSpec : heightMeasureSpec;
            super.onMeasure(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        setGradientColors(color, color);
    }

    public void setGradientColors(int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { startColor, endColor });
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Corners stay square unless hasBorderRadius was set in XML.
        if (this.hasBorderRadius) gradientDrawable.setCornerRadius(cornerRadius);
        this.setBackground(gradientDrawable);
    }

    public ExtendedLinearLayout(Context context) {
        super(context);
    }

    public ExtendedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyBackgroundColorGradient();
    }

    public ExtendedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyBackgroundColorGradient();
    }

    private void applyBackgroundColorGradient() {
        Drawable background = getBackground();
        // Any non-color background, including none, gives color 0 (fully transparent), and the
        // original drawable is replaced.
        int mainColor = 0;
        if (background instanceof ColorDrawable) mainColor = ((ColorDrawable) background).getColor();
        setGradientColors(mainColor, mainColor);
    }
}
