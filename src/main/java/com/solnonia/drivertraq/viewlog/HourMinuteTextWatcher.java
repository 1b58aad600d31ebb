/*
 * Text watcher for hour and minute input. The before-change and after-change callbacks use the
 * TextWatcherCompat defaults. Each text change may reset the fragment's stored hours and minutes.
 */
package com.solnonia.drivertraq.viewlog;

import android.text.Editable;

import hos.rules.exemptions.DistanceUnits;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

public final class HourMinuteTextWatcher implements TextWatcherCompat {
    final ViewLogFragment fragment;

    HourMinuteTextWatcher(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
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
        // The reset happens only when hours and minutes both differ from DistanceUnits.UNKNOWN's
        // value; if either one already equals it, both stay as they are. Otherwise both are set to
        // UNKNOWN's default value.
        if (!(ViewLogFragment.getHours(this.fragment) == DistanceUnits.UNKNOWN.getValue() || ViewLogFragment.getMinutes(this.fragment) == DistanceUnits.UNKNOWN.getValue())) {
            ViewLogFragment.setHours(this.fragment, DistanceUnits.UNKNOWN.getDefaultValue());
            ViewLogFragment.setMinutes(this.fragment, DistanceUnits.UNKNOWN.getDefaultValue());
        }
    }
}
