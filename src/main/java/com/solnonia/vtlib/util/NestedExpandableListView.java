/*
 * Expandable list that can stop scrolling itself and size itself to its rows instead, for use
 * inside another scrolling view. With the attribute constructor, large screens scroll by default
 * and other screens expand. Either default can be overridden in XML by the isScrollable attribute.
 * When scrolling is off, onMeasure replaces the height with the summed height of up to 500 rows
 * plus dividers.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import core.app.lib.StyleableRes;

public class NestedExpandableListView extends ExpandableListView {
    /**
     * Stays true with the one-argument constructor, so such a list is never expanded by onMeasure.
     */
    private boolean isScrollable = true;

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // When scrolling is on, super's measurement stands unchanged.
        if (!this.isScrollable) {
            int mode = View.MeasureSpec.getMode(i2);
            int size = View.MeasureSpec.getSize(i2);
            int height = 0;
            // EXACTLY keeps the parent's height. Otherwise rows are summed, and
            // AT_MOST caps the sum at the spec size, while UNSPECIFIED leaves
            // it uncapped. An empty or null adapter gives height 0.
            if (mode == View.MeasureSpec.EXACTLY) {
                height = getMeasuredHeight();
            } else {
                ListAdapter adapter = getAdapter();
                if (!(adapter == null || adapter.isEmpty())) {
                    height = measureChildrenHeight(adapter, i, i2);
                }
                if (mode == View.MeasureSpec.AT_MOST && height > size) {
                    height = size;
                }
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    public NestedExpandableListView(Context context) {
        super(context, null);
    }

    public NestedExpandableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The screen-size result is set before the attributes are read, so it serves as the
        // default for isScrollable in XML.
        this.isScrollable = isLargeScreen();
        if (attributeSet != null) {
            readAttributes(context, attributeSet);
        }
    }

    private final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableRes.NestedExpandableListView, 0, 0);
        try {
            // The current value is passed as the default, so the screen-size result holds unless
            // the layout sets the attribute.
            this.isScrollable = obtainStyledAttributes.getBoolean(StyleableRes.NestedExpandableListView_isScrollable, this.isScrollable);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    private final boolean isLargeScreen() {
        // Keeps only the screen-layout size bits and tests them for 3 or 4.
        int i = getResources().getConfiguration().screenLayout & 15;
        return i == 3 || i == 4;
    }

    private final int measureChildrenHeight(ListAdapter listAdapter, int widthMeasureSpec, int heightMeasureSpec) {
        int rows = 0;
        int totalHeight = 0;
        // At most 500 rows are measured. Example: three rows of 40px with a 2px divider give 120 +
        // 2×3 = 126, because the divider is added once for each measured row.
        for (; rows < listAdapter.getCount() && rows < 500; rows++) {
            View view = listAdapter.getView(rows, null, this);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += view.getMeasuredHeight();
        }
        return totalHeight + (getDividerHeight() * rows);
    }
}
