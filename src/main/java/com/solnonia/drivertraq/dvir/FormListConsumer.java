/*
 * Splits freshly loaded DVIR forms into the fragment's vehicle and trailer lists, then redraws the
 * adapters and hides the loading indicators.
 */
package com.solnonia.drivertraq.dvir;

import android.view.View;

import app.core.lib.R;

import app.core.ui.adapter.ArrayAdapterBase;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

final class FormListConsumer<T> implements io.reactivex.functions.Consumer {
    final SelectDvirFormFragment fragment;

    FormListConsumer(SelectDvirFormFragment fragment) {
        this.fragment = fragment;
    }

    public final void accept(List<DvirForm> it) {
        String[] trailerForms = new String[]{"Hauler-Tanker", "Passenger Bus", "Pickup Truck", "Ready-Mix Truck", "Tractor", "Tractor-Trailer", "Truck"};
        SelectDvirFormFragment.getTrailerForms(this.fragment).clear();
        SelectDvirFormFragment.getVehicleForms(this.fragment).clear();
        // A single shared placeholder form, with id -1 and the select-form label, heads both
        // lists. Index 0 is therefore always the prompt, and real forms start at index 1.
        DvirForm defaultForm = new DvirForm();
        String string = this.fragment.getAppContext().getString(R.string.select_form);
        defaultForm.setName(string);
        defaultForm.setId(-1);
        SelectDvirFormFragment.getTrailerForms(this.fragment).add(defaultForm);
        SelectDvirFormFragment.getVehicleForms(this.fragment).add(defaultForm);
        // Forms named like a trailer stay out of the vehicle list; the listed vehicle forms stay out of the trailer list.
        for (DvirForm it2 : it) {
            // A form named trailer, in any case, goes only to the trailer list, Tractor goes only
            // to the vehicle list, and any other name goes to both. The trailer-list check is
            // case-sensitive, while the Trailer check ignores case.
            if (!kotlin.text.StringsKt.equals(it2.getName(), "Trailer", true)) {
                SelectDvirFormFragment.getVehicleForms(this.fragment).add(it2);
            }
            if (!kotlin.collections.ArraysKt.toSet(trailerForms).contains(it2.getName())) {
                SelectDvirFormFragment.getTrailerForms(this.fragment).add(it2);
            }
        }
        SelectDvirFormFragment.getTrailerFormAdapter(this.fragment).notifyDataSetChanged();
        SelectDvirFormFragment.getVehicleFormAdapter(this.fragment).notifyDataSetChanged();
        ArrayAdapterBase dvirSelectionAdapter = SelectDvirFormFragment.getDvirSelectionAdapter(this.fragment);
        // The selection adapter may not exist yet, so it is notified only when present.
        if (dvirSelectionAdapter != null) {
            dvirSelectionAdapter.notifyDataSetChanged();
        }
        // The loading indicators hide only once the adapters hold data.
        SelectDvirFormFragment.getDvirFormsLoadingView(this.fragment).setVisibility(View.GONE);
        SelectDvirFormFragment.getProgressBar(this.fragment).setVisibility(View.GONE);
    }

    @Override
    public void accept(Object t) {
        // This is the raw entry point, so the value passed in must be a List of DvirForm.
        accept((List) t);
    }
}
