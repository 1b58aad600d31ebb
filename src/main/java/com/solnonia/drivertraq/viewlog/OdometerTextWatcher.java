/*
 * Watches the odometer field and marks the fragment's odometer source as manual whenever the text
 * no longer parses to the starting reading given at construction.
 */
package com.solnonia.drivertraq.viewlog;

import android.text.Editable;

import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OdometerTextWatcher implements TextWatcherCompat {
    final ViewLogFragment fragment;
    final double initialOdometer;

    OdometerTextWatcher(ViewLogFragment viewLogFragment, double d) {
        this.fragment = viewLogFragment;
        this.initialOdometer = d;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        TextWatcherCompat.Defaults.afterTextChangedDefault(this, editable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        TextWatcherCompat.Defaults.beforeTextChangedDefault(this, charSequence, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Example with a starting reading of 1200.0: text 1200 parses to 1200.0 and changes
        // nothing, 1201 gives Manual, and empty or non-numeric text parses to null and also gives
        // Manual. This watcher never sets the source back.
        if (!Intrinsics.areEqual(this.initialOdometer, StringsKt.toDoubleOrNull(charSequence.toString()))) {
            ViewLogFragment.setOdometerSource(this.fragment, OdometerSource.Manual);
        }
    }
}
