/*
 * Replaces the fragment's DVIR list contents with a freshly loaded list and redraws it.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.impl.Dvir;

import java.util.List;

final class DvirListConsumer<T> implements io.reactivex.functions.Consumer {
    final SelectDvirFormFragment fragment;

    DvirListConsumer(SelectDvirFormFragment fragment) {
        this.fragment = fragment;
    }

    public final void accept(List<Dvir> it) {
        // Clearing first keeps a reload from stacking on top of the old rows. The final notify
        // makes the list redraw.
        SelectDvirFormFragment.getDvirListArrayAdapter(this.fragment).clear();
        SelectDvirFormFragment.getDvirListArrayAdapter(this.fragment).addAll(it);
        SelectDvirFormFragment.getDvirListArrayAdapter(this.fragment).notifyDataSetChanged();
    }

    @Override
    public void accept(Object t) {
        // This is the raw entry point, so the value passed in must be a List of Dvir.
        accept((List) t);
    }
}
