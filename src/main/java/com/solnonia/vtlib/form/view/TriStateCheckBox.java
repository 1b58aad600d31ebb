/*
 * Image view that holds a TriStateValue, shows one drawable per value, and advances the value on
 * click while telling an optional listener. A click moves NEUTRAL or NA to PASSED, PASSED to
 * DEFECTIVE, and DEFECTIVE to NA, so clicking never returns to NEUTRAL. setValue keeps the shown
 * image and the stored value in step.
 */
package com.solnonia.vtlib.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.DrawableRes;

import kotlin.NoWhenBranchMatchedException;

/**
 * An image view that can maintain a tri-state checked value.
 */
public final class TriStateCheckBox extends AppCompatImageView implements View.OnClickListener {

    public final TriStateValue getValue() {
        return value;
    }

    /**
     * Sets the image, then stores the value and invalidates to redraw; a null value throws
     * NullPointerException at the switch.
     */
    public final void setValue(TriStateValue value) {
        int image;
        switch (value) {
            case PASSED:
                image = DrawableRes.insp_check;
                setImageResource(image);
                break;
            case DEFECTIVE:
                image = DrawableRes.insp_x;
                setImageResource(image);
                break;
            case NA:
                image = DrawableRes.insp_na;
                setImageResource(image);
                break;
            case NEUTRAL:
                image = DrawableRes.insp_neutral;
                setImageResource(image);
        }

        this.value = value;
        invalidate();
    }

    public TriStateCheckBox(Context context) {
        super(context);

        // The field initializer has already run after super(), so value is NEUTRAL here and the
        // neutral image is shown.
        setValue(value);
        setOnClickListener(this);
    }

    public TriStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setValue(value);
        setOnClickListener(this);
    }

    private TriStateValue value = TriStateValue.NEUTRAL;

    public final ValueChangeListener getListener() {
        return listener;
    }

    public final void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    private ValueChangeListener listener;

    @Override
    public void onClick(View view) {
        cycleValue();
    }

    private final void cycleValue() {
        TriStateValue newValue;

        switch (value) {
            case NA:
            case NEUTRAL:
                newValue = TriStateValue.PASSED;
                break;
            case PASSED:
                newValue = TriStateValue.DEFECTIVE;
                break;
            case DEFECTIVE:
                newValue = TriStateValue.NA;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        setValue(newValue);

        // The listener is notified after setValue, so it gets the new value with the image already
        // updated; calling setValue directly does not notify it.
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(TriStateValue newValue);
    }
}
