/*
 * Contract for the presenter that drives the country and cycle dialog.
 */
package com.solnonia.drivertraq.dialogs.a;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;

public interface CountryCycleSelectorPresenter {
    void attachView(CountryCycleSelectorView view);

    void showCountry(Country country);

    void saveCountryCycle(Country country, Cycle cycle);

    void cancel();
}
