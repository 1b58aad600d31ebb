/*
 * List view that can size itself to its rows instead of scrolling, for use inside another
 * scrolling view. This applies by default on screens that are not large. On large screens in
 * portrait it applies when showAllOnLargePortrait is set in XML, and setShowAllItems(true) forces
 * it anywhere. onMeasure then sums the heights of up to 100 rows plus dividers and adds the
 * additionalSpace attribute. The list also registers itself as its own scroll and touch listener.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import core.app.lib.StyleableRes;

public class NestedListView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {
    private int additionalSpace;
    private boolean fixedHeight = true;
    private int scrollMode = -1;
    private boolean showAllItems;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    public NestedListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.additionalSpace = 0;
        setOnScrollListener(this);
        setOnTouchListener(this);
        // Set before readAttributes runs, which can raise it to true on large screens in portrait.
        this.fixedHeight = !isLargeScreen();
        readAttributes(context, attributeSet);
    }

    private final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableRes.NestedListView, 0, 0);
        try {
            this.additionalSpace = obtainStyledAttributes.getInteger(StyleableRes.NestedListView_additionalSpace, 0);
            boolean showAllOnLargePortrait = obtainStyledAttributes.getBoolean(StyleableRes.NestedListView_showAllOnLargePortrait, false);
            if (getResources().getConfiguration().orientation == 1 && isLargeScreen()) {
                // Runs only on a large screen where orientation equals 1. There fixedHeight was
                // set to false just above, so it takes the value of showAllOnLargePortrait.
                this.fixedHeight = showAllOnLargePortrait || this.fixedHeight;
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int size;
        super.onMeasure(i, i2);
        // Either flag turns on self-sizing; with both false, super's measurement stands.
        if (this.fixedHeight || this.showAllItems) {
            int mode = View.MeasureSpec.getMode(i2);
            int size2 = View.MeasureSpec.getSize(i2);
            if (mode == View.MeasureSpec.EXACTLY) {
                size2 = getMeasuredHeight();
            } else {
                ListAdapter adapter = getAdapter();
                int childrenHeight = 0;
                if (!(adapter == null || adapter.isEmpty())) {
                    childrenHeight = measureChildrenHeight(adapter, i, i2);
                }
                // The row sum is capped to the spec size only under AT_MOST when it is positive
                // and larger. For example, 126px of rows under an AT_MOST of 100 gives 100, and an
                // empty adapter gives 0.
                if (mode != View.MeasureSpec.AT_MOST || childrenHeight <= 0 || childrenHeight <= size2) {
                    size = childrenHeight;
                } else {
                    size = size2;
                }
                size2 = size;
            }
            // additionalSpace is added on top in every self-sizing case, including EXACTLY, so the
            // final height can exceed an exact spec.
            setMeasuredDimension(getMeasuredWidth(), size2 + this.additionalSpace);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 100 && this.scrollMode == 2) {
            scrollBy(0, -1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 100 && this.scrollMode == 2) {
            scrollBy(0, 1);
        }
        return false;
    }

    private final boolean isLargeScreen() {
        int i = getResources().getConfiguration().screenLayout & 15;
        return i == 3 || i == 4;
    }

    /**
     * Returns this so calls can be chained. It does not request a new layout, so the change shows
     * at the next measure pass.
     */
    public NestedListView setShowAllItems(boolean showAllItems) {
        this.showAllItems = showAllItems;
        return this;
    }

    private final int measureChildrenHeight(ListAdapter listAdapter, int widthMeasureSpec, int heightMeasureSpec) {
        int rows = 0;
        int totalHeight = 0;
        // At most 100 rows are measured. Each is created with no recycled view, and the divider
        // height is added once per measured row.
        for (; rows < listAdapter.getCount() && rows < 100; rows++) {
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
