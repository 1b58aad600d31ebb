/*
 * Shows a dialog where the driver picks a country and an hours-of-service cycle for it, following
 * a view and presenter split. The fragment binds views from its layout, loads the machine-readable
 * cycle value arrays, then attaches itself to the injected presenter, which calls back into
 * showUsa, showCanada and showCycles to set the initial state. Radio changes flow back through
 * CountryCheckedListener to the presenter. The save and cancel buttons are wired once the dialog
 * exists, and SaveClickListener reads the selection through the static accessors before asking the
 * presenter to persist it.
 */
package com.solnonia.drivertraq.dialogs.a;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.ArrayResourceIds;
import app.IdRes;
import app.LayoutRes;

import app.di.component.AccountDialogInjector;
import app.di.component.AppComponent;

import com.google.android.material.button.MaterialButton;
import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.impl.Cycle;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class CountryCycleSelectorDialogFragment
extends BaseDialogFragment
implements CountryCycleSelectorView {
    /**
     * Public so the injector can assign it directly. Read it through getPresenter, which throws
     * while it is still unset.
     */
    public CountryCycleSelectorPresenter presenter;
    private RadioGroup countryRadioGroup;
    private Spinner cycleUsSpinner;
    private Spinner cycleCanSpinner;
    private MaterialButton cancelBtn;
    private MaterialButton saveBtn;
    /**
     * Index i here names the cycle shown at position i of the USA spinner, so this array must stay
     * in the same order as the USA options array.
     */
    private String[] hosUsaCycleValues;
    /**
     * Parallel by index to the Canada options array, in the same way as the USA values.
     */
    private String[] hosCanCycleValues;
    private HashMap _$_findViewCache;

    public final CountryCycleSelectorPresenter getPresenter() {
        CountryCycleSelectorPresenter countryCycleSelectorPresenter = this.presenter;
        if (countryCycleSelectorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorPresenter");
            throw null;
        }
        return countryCycleSelectorPresenter;
    }

    @Override
    protected void injectComponent(AppComponent appComponent) {
        Intrinsics.checkParameterIsNotNull(appComponent, "applicationComponent");
        AccountDialogInjector.Builder builder = appComponent.accountDialogInjectorBuilder();
        builder.setAccountDialog(this);
        // The builder must receive this fragment before build; the built component then injects
        // this fragment's members.
        builder.build().injectAccountDialog(this);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so this runs only while it has
        // an activity.
        Activity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull((Object)activity, "requireActivity()");
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(LayoutRes.dialog_country_cycle_selector, null);
        View findViewById = view.findViewById(IdRes.countryRadioGroup);
        Intrinsics.checkExpressionValueIsNotNull((Object)findViewById, "view.findViewById(R.id.countryRadioGroup)");
        this.countryRadioGroup = (RadioGroup)findViewById;
        View findViewById2 = view.findViewById(IdRes.spinnerUsaCycleType);
        Intrinsics.checkExpressionValueIsNotNull((Object)findViewById2, "view.findViewById(R.id.spinnerUsaCycleType)");
        this.cycleUsSpinner = (Spinner)findViewById2;
        View findViewById3 = view.findViewById(IdRes.spinnerCanCycleType);
        Intrinsics.checkExpressionValueIsNotNull((Object)findViewById3, "view.findViewById(R.id.spinnerCanCycleType)");
        this.cycleCanSpinner = (Spinner)findViewById3;
        View findViewById4 = view.findViewById(IdRes.cancelBtn);
        Intrinsics.checkExpressionValueIsNotNull((Object)findViewById4, "view.findViewById(R.id.cancelBtn)");
        this.cancelBtn = (MaterialButton)findViewById4;
        View findViewById5 = view.findViewById(IdRes.saveBtn);
        Intrinsics.checkExpressionValueIsNotNull((Object)findViewById5, "view.findViewById(R.id.saveBtn)");
        this.saveBtn = (MaterialButton)findViewById5;
        // Kept in fields for SaveClickListener, which maps a spinner position back to a Cycle
        // name.
        String[] array = this.getResources().getStringArray(ArrayResourceIds.hos_cycle_usa_values);
        Intrinsics.checkExpressionValueIsNotNull((Object)array, "resources.getStringArray\u2026ray.hos_cycle_usa_values)");
        this.hosUsaCycleValues = array;
        String[] array2 = this.getResources().getStringArray(ArrayResourceIds.hos_cycle_canada_values);
        Intrinsics.checkExpressionValueIsNotNull((Object)array2, "resources.getStringArray\u2026.hos_cycle_canada_values)");
        this.hosCanCycleValues = array2;
        CountryCycleSelectorPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryCycleSelectorPresenter");
            throw null;
        }
        // Must come after every view field is bound, because attachView immediately calls showUsa
        // or showCanada and showCycles, which dereference the radio group and both spinners and
        // would throw if they were still null.
        presenter.attachView(this);
        RadioGroup radioGroup = this.countryRadioGroup;
        if (radioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryRadioGroup");
            throw null;
        }
        // Installed after attachView, so the radio check made during attach does not loop back
        // into the presenter through this listener.
        radioGroup.setOnCheckedChangeListener(new CountryCheckedListener(this));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.requireContext());
        // The layout brings its own buttons and the builder gets no dialog buttons, so nothing
        // closes the dialog on its own; the click listeners decide when it closes.
        alertDialog.setView(view);
        AlertDialog alertDialog2 = alertDialog.create();
        Intrinsics.checkExpressionValueIsNotNull((Object)alertDialog2, "builder.create()");
        return alertDialog2;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns the dialog from onCreateDialog; if it is null the buttons are left
        // without listeners.
        AlertDialog alertDialog = (AlertDialog)this.getDialog();
        if(alertDialog != null) {
            Button saveButton = this.saveBtn;
            if (saveButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("saveBtn");
                throw null;
            }

            // The save listener holds the dialog so it can dismiss it after saving.
            saveButton.setOnClickListener(new SaveClickListener(this, alertDialog));
            Button button = this.cancelBtn;
            if(button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cancelBtn");
                throw null;
            }

            button.setOnClickListener(new CancelClickListener(this));
        }

    }

    @Override
    public void showUsa() {
        RadioGroup radioGroup = this.countryRadioGroup;
        if(radioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryRadioGroup");
            throw null;
        }

        // Checking the USA button programmatically keeps the radio group in step when the
        // presenter, not the user, chooses the country.
        radioGroup.check(IdRes.countryUsaRb);
        Spinner spinner = this.cycleUsSpinner;
        if(spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleUsSpinner");
            throw null;
        }

        // The hidden spinner is GONE, so it takes no space.
        spinner.setVisibility(View.VISIBLE);
        spinner = this.cycleCanSpinner;
        if(spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleCanSpinner");
            throw null;
        }

        spinner.setVisibility(View.GONE);
    }

    @Override
    public void showCycles(Cycle cycleUsa, Cycle cycleCan) {
        Intrinsics.checkParameterIsNotNull(cycleUsa, "cycleUsa");
        Intrinsics.checkParameterIsNotNull(cycleCan, "cycleCan");
        // The adapter shows the human-readable option labels, while the matching below uses the
        // parallel values array read from resources again here rather than from the fields.
        ArrayAdapter usaArrayAdapter = ArrayAdapter.createFromResource(this.requireContext(), ArrayResourceIds.hos_cycle_usa_options, 17367048);
        usaArrayAdapter.setDropDownViewResource(17367049);
        String[] usaCycleValues = this.getResources().getStringArray(ArrayResourceIds.hos_cycle_usa_values);
        Spinner usaArraySpinner = this.cycleUsSpinner;
        if (usaArraySpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleUsSpinner");
            throw null;
        }

        usaArraySpinner.setAdapter(usaArrayAdapter);
        Intrinsics.checkExpressionValueIsNotNull(usaCycleValues, "hosUsaCycleValues");
        int usaLen = usaCycleValues.length;

        int canLen;
        // Linear search for the position whose value names cycleUsa; for example, if cycleUsa
        // equals Cycle.valueOf of the entry at index 1, the spinner selects position 1. With no
        // match, the selection is left as the adapter set it.
        for(canLen = 0; canLen < usaLen; ++canLen) {
            String cycleUsValue = usaCycleValues[canLen];
            Intrinsics.checkExpressionValueIsNotNull((Object)cycleUsValue, "hosUsaCycleValues[i]");
            // Cycle.valueOf throws IllegalArgumentException if a resource entry is not the exact
            // name of a Cycle constant.
            if (cycleUsa == Cycle.valueOf(cycleUsValue)) {
                Spinner cycleUsSpinner = this.cycleUsSpinner;
                if (cycleUsSpinner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cycleUsSpinner");
                    throw null;
                }

                cycleUsSpinner.setSelection(canLen);
                // The first matching index wins if a value appears twice.
                break;
            }
        }

        // Same label, value and position matching as for the USA spinner, applied to the Canada
        // arrays and cycleCan.
        ArrayAdapter canArrayAdapter = ArrayAdapter.createFromResource(this.requireContext(), ArrayResourceIds.hos_cycle_canada_options, 17367048);
        canArrayAdapter.setDropDownViewResource(17367049);
        String[] canCycleValues = this.getResources().getStringArray(ArrayResourceIds.hos_cycle_canada_values);
        Spinner cycleCanSpinner = this.cycleCanSpinner;
        if (cycleCanSpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleCanSpinner");
            throw null;
        }

        cycleCanSpinner.setAdapter(canArrayAdapter);
        Intrinsics.checkExpressionValueIsNotNull(canCycleValues, "hosCanCycleValues");
        canLen = canCycleValues.length;

        Spinner canSpinner;
        for(int i = 0; i < canLen; ++i) {
            String cycleCanValue = canCycleValues[i];
            Intrinsics.checkExpressionValueIsNotNull((Object)cycleCanValue, "hosCanCycleValues[i]");
            if (cycleCan == Cycle.valueOf(cycleCanValue)) {
                canSpinner = this.cycleCanSpinner;
                if (canSpinner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cycleCanSpinner");
                    throw null;
                }

                canSpinner.setSelection(i);
                break;
            }
        }

    }

    @Override
    public void showCanada() {
        RadioGroup radioGroup = this.countryRadioGroup;
        if (radioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryRadioGroup");
            throw null;
        }

        // Mirror of showUsa: selects the Canada button, shows the Canada spinner and hides the USA
        // one.
        radioGroup.check(IdRes.countryCanRB);
        Spinner cycleCanSpinner = this.cycleCanSpinner;
        if (cycleCanSpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleCanSpinner");
            throw null;
        }

        cycleCanSpinner.setVisibility(View.VISIBLE);
        cycleCanSpinner = this.cycleUsSpinner;
        if (cycleCanSpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleUsSpinner");
            throw null;
        }

        cycleCanSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Static accessors give package classes such as SaveClickListener access to the private view
     * and array fields; each throws if called before onCreateDialog has filled its field.
     */
    public static final RadioGroup getCountryRadioGroup(CountryCycleSelectorDialogFragment fragment) {
        RadioGroup countryRadioGroup = fragment.countryRadioGroup;
        if (countryRadioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryRadioGroup");
            throw null;
        }
        return countryRadioGroup;
    }

    public static final Spinner getCycleUsSpinner(CountryCycleSelectorDialogFragment fragment) {
        Spinner cycleUsSpinner = fragment.cycleUsSpinner;
        if (cycleUsSpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleUsSpinner");
            throw null;
        }
        return cycleUsSpinner;
    }

    public static final Spinner getCycleCanSpinner(CountryCycleSelectorDialogFragment fragment) {
        Spinner cycleCanSpinner = fragment.cycleCanSpinner;
        if (cycleCanSpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleCanSpinner");
            throw null;
        }
        return cycleCanSpinner;
    }

    public static final String[] getHosUsaCycleValues(CountryCycleSelectorDialogFragment fragment) {
        String[] hosUsaCycleValues = fragment.hosUsaCycleValues;
        if (hosUsaCycleValues == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hosUsaCycleValues");
            throw null;
        }
        return hosUsaCycleValues;
    }

    public static final String[] getHosCanCycleValues(CountryCycleSelectorDialogFragment fragment) {
        String[] hosCanCycleValues = fragment.hosCanCycleValues;
        if (hosCanCycleValues == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hosCanCycleValues");
            throw null;
        }
        return hosCanCycleValues;
    }

    @Override
    public void cancel() {
        // cancel rather than dismiss, so any cancel listener on the dialog runs before it closes;
        // reached through the presenter's cancel.
        this.getDialog().cancel();
    }
}
