/*
 * Reads the dialog's current country and cycle choice on save, passes it to the presenter and
 * closes the dialog.
 */
package com.solnonia.drivertraq.dialogs.a;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.IdRes;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;

final class SaveClickListener implements View.OnClickListener {
    final CountryCycleSelectorDialogFragment fragment;
    final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        Country country;
        // Mirrors CountryCheckedListener: only the USA button means USA, anything else means
        // Canada.
        if (CountryCycleSelectorDialogFragment.getCountryRadioGroup(this.fragment).getCheckedRadioButtonId() == IdRes.countryUsaRb) {
            country = Country.USA;
        } else {
            country = Country.Canada;
        }

        // Only the spinner for the chosen country is read. Its position indexes the parallel
        // values array, e.g. USA with position 2 gives Cycle.valueOf(hosUsaCycleValues[2]); this
        // relies on the options and values arrays sharing one order.
        Cycle cycle = country == Country.USA ? Cycle.valueOf(
                CountryCycleSelectorDialogFragment.getHosUsaCycleValues(this.fragment)[CountryCycleSelectorDialogFragment
                        .getCycleUsSpinner(this.fragment).getSelectedItemPosition()]) : Cycle
                .valueOf(CountryCycleSelectorDialogFragment.getHosCanCycleValues(this.fragment)[CountryCycleSelectorDialogFragment
                        .getCycleCanSpinner(this.fragment).getSelectedItemPosition()]);

        this.fragment.getPresenter().saveCountryCycle(country, cycle);
        // Dismissed explicitly, as the dialog has no built-in buttons that would close it.
        this.dialog.dismiss();
    }

    SaveClickListener(CountryCycleSelectorDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
