/*
 * Adapts a four-argument Kotlin function into an Android item-click listener, so list clicks can
 * be handled by a lambda.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.functions.Function4;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final Function4 action;

    ItemClickListener(Function4 function) {
        action = function;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Function4 takes objects, so the int position and long id are boxed before the call.
        action.invoke(parent, view, Integer.valueOf(position), Long.valueOf(id));
    }
}
