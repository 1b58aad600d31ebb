package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calls b or d on the menu depending on the nested scroll direction.
 */
public final class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu child, View directTargetChild, View target, int axes, int type) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(child, "child");
        Intrinsics.checkParameterIsNotNull(directTargetChild, "directTargetChild");
        Intrinsics.checkParameterIsNotNull(target, "target");
        // An axes value of exactly 2 is always accepted. Any other value, including combined axes,
        // falls back to the base behaviour.
        return axes == 2 ? true : super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu menu, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(target, "target");
        super.onNestedScroll(coordinatorLayout, menu, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only type 0 reacts. A positive dyConsumed calls b, but only while the menu is VISIBLE; a
        // negative one calls d; zero changes nothing.
        if (type == 0) {
            if (dyConsumed > 0 && menu.getVisibility() == View.VISIBLE) {
                menu.hideMenuButton(true);
            } else if (dyConsumed < 0) {
                menu.showMenuButton(true);
            }
        }

    }

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
