/*
 * Auto-complete text field meant to sit inside a Material TextInputLayout. It passes the layout's
 * hint to the input method, shows suggestions as soon as it gains focus, and filters at any text
 * length, including empty.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

public final class TextInputAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Intrinsics.checkParameterIsNotNull(outAttrs, "outAttrs");
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Fills the hint only when a connection exists and no hint was already set, so an explicit
        // hint is never overwritten.
        if (ic != null && outAttrs.hintText == null) {
            ViewParent parent = this.getParent();
            if (parent instanceof TextInputLayout) {
                // The hint is read from the parent layout, which holds it on behalf of its child
                // field, so the input method can still show it.
                outAttrs.hintText = ((TextInputLayout)parent).getHint();
            }
        }

        return ic;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Re-runs filtering with the current text on focus, so the suggestion list appears without
        // typing; this is skipped when no adapter is set.
        if (focused && this.getAdapter() != null) {
            this.performFiltering(this.getText(), 0);
        }

    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so even an empty field triggers filtering.
        return true;
    }

    public TextInputAutoCompleteTextView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * attrs must be non-null in this constructor and in the three-argument one.
     */
    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }
}
