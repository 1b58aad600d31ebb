/*
 * Turns a change of the checked country radio button into a presenter request to show that
 * country's cycle spinner.
 */
package com.solnonia.drivertraq.dialogs.a;

import android.widget.RadioGroup;

import app.IdRes;

import com.solnonia.hos.model.impl.Country;

final class CountryCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final CountryCycleSelectorDialogFragment fragment;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the USA button id maps to USA; every other id, including the -1 a RadioGroup
        // reports when cleared, is treated as Canada.
        if(checkedId == IdRes.countryUsaRb) {
            this.fragment.getPresenter().showCountry(Country.USA);
        } else {
            this.fragment.getPresenter().showCountry(Country.Canada);
        }
    }

    CountryCheckedListener(CountryCycleSelectorDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
