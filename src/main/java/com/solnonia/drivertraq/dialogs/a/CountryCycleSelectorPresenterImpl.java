/*
 * Keeps the country and cycle dialog in step with the user's stored preferences. attachView stores
 * the view, then pushes the saved country and the primary and secondary cycles into it;
 * showCountry and cancel only relay to the view. saveCountryCycle writes a changed country and
 * cycle back, saves a country-change event built from the sticky vehicle bus data and the current
 * time, and recomputes the current daily record when anything changed. Every method that uses the
 * view throws if attachView has not run first.
 */
package com.solnonia.drivertraq.dialogs.a;

import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.DriverDailyUtil;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class CountryCycleSelectorPresenterImpl implements CountryCycleSelectorPresenter {
    /**
     * Set by attachView and read by every other method; null until then.
     */
    public CountryCycleSelectorView view;
    private final IUserSession userSession;
    private final DriverDailyUtil driverDailyUtil;
    private final EventBus eventBus;
    private final EventFactory eventFactory;
    private final IUserPreferenceUtil userPreferenceUtil;

    public CountryCycleSelectorPresenterImpl(IUserSession userSession, DriverDailyUtil driverDailyUtil, EventBus eventBus, EventFactory eventFactory) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        Intrinsics.checkParameterIsNotNull(eventBus, "eventBus");
        Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        this.userSession = userSession;
        this.driverDailyUtil = driverDailyUtil;
        this.eventBus = eventBus;
        this.eventFactory = eventFactory;
        // Taken from the session once, so later reads and writes all go to this same preference
        // object.
        this.userPreferenceUtil = this.userSession.getUserPreferenceUtil();
    }

    @Override
    public void attachView(CountryCycleSelectorView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Stored before showCountry, because showCountry dereferences this field.
        this.view = view;
        this.showCountry(this.userPreferenceUtil.getCountry());
        CountryCycleSelectorView countryCycleSelectorView = this.view;
        if (countryCycleSelectorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorView");
            throw null;
        }

        // The dialog shows the primary cycle in the USA spinner and the secondary cycle in the
        // Canada spinner.
        countryCycleSelectorView.showCycles(this.userPreferenceUtil.getPrimaryCycle(), this.userPreferenceUtil.getSecondaryCycle());
    }

    @Override
    public void showCountry(Country country) {
        Intrinsics.checkParameterIsNotNull(country, "country");
        // Only USA shows the USA spinner; any other country shows the Canada one.
        if (country == Country.USA) {
            CountryCycleSelectorView countryCycleSelectorView = this.view;
            if (countryCycleSelectorView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorView");
                throw null;
            }

            countryCycleSelectorView.showUsa();
        } else {
            CountryCycleSelectorView countryCycleSelectorView = this.view;
            if (countryCycleSelectorView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorView");
                throw null;
            }

            countryCycleSelectorView.showCanada();
        }

    }

    @Override
    public void cancel() {
        CountryCycleSelectorView countryCycleSelectorView = this.view;
        if (countryCycleSelectorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorView");
            throw null;
        }

        // The view, not the presenter, closes the dialog.
        countryCycleSelectorView.cancel();
    }

    @Override
    public void saveCountryCycle(Country country, Cycle cycle) {
        Intrinsics.checkParameterIsNotNull(country, "country");
        Intrinsics.checkParameterIsNotNull(cycle, "cycle");

        boolean changed = false;
        // Enum identity compare: an unchanged country saves no event, so reopening and saving the
        // same country leaves no duplicate event.
        if(this.userPreferenceUtil.getCountry() != country) {
            this.userPreferenceUtil.setCountry(country);
            // The event takes the latest sticky VbusDataEvent posted on the bus as its vehicle
            // data snapshot.
            VbusData vbusData = (this.eventBus.getStickyEvent(VbusDataEvent.class)).getVbusData();
            DateTime now = DateTime.now();
            Intrinsics.checkExpressionValueIsNotNull((Object)now, "DateTime.now()");
            // The preference is already updated when the event is created and saved.
            this.eventFactory.createCountryChangeEvent(this.userSession, vbusData, now, country).save();
            changed = true;
        }

        // Compared against the stored cycle setting; for example, same country with a new cycle
        // skips the event above but still sets changed.
        if(this.userPreferenceUtil.getCycleSettings() != cycle) {
            this.userPreferenceUtil.setCycleSettings(cycle);
            changed = true;
        }

        // When neither value differs nothing is written and the daily record is not recomputed.
        if (changed) {
            IHosAlgorithm algorithm = this.userSession.getHosAlgorithm();
            DateTime now = DateTime.now();
            Intrinsics.checkExpressionValueIsNotNull((Object)now, "DateTime.now()");
            // The daily record for the current moment, as the session's algorithm picks it, is
            // rebuilt so it reflects the new country or cycle.
            this.driverDailyUtil.updateDaily(this.userSession, algorithm.getDailyAt(now), true);
        }

    }
}
