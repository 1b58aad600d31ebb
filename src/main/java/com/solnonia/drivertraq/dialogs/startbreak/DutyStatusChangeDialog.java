/*
 * Builds the start-break dialog: it inflates the layout, wires the start and cancel buttons to
 * listener objects, then attaches itself to an injected presenter that fills in the alarm switch
 * and the break-type spinner. The presenter drives the view through the StartBreakView callbacks,
 * and the listeners read the spinner and switch back out through the static accessors at the end.
 * The presenter field must be set before onCreateDialog runs, since that method calls attachView
 * on it.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.ArrayResourceIds;
import app.IdRes;
import app.LayoutRes;
import app.di.component.AppComponent;
import app.di.component.DialogInjector;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;

import java.util.HashMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DutyStatusChangeDialog extends BaseDialogFragment implements StartBreakView {

  /**
   * May stay null; the clear method checks for that before clearing.
   */
  private HashMap _$_findViewCache;
  private Spinner spinnerBreaks;
  private Switch alarmSwitch;
  private Button startBreakBtn;

  /**
   * Set by DutyStatusChangeDialog_MembersInjector during injectComponent; it must be non-null
   * before onCreateDialog calls attachView.
   */
  public StartBreakPresenter presenter;

  /**
   * Static holder for the factory method, built with a null marker that its constructor ignores.
   */
  public static final Companion Companion = new Companion(null);

  public DutyStatusChangeDialog() {
  }

  public static final class Companion {

      private Companion() {
      }

      /**
       * Used to get a new instance of the Dialog
       */
      public final DutyStatusChangeDialog newInstance() {
          return new DutyStatusChangeDialog();
      }

      // Companion object uses the Kotlin.jvm.internal.DefaultConstructorMarker
      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
          this();
      }
  }

  /**
   * Inject our Dagger components
   */
  @Override
  protected void injectComponent(AppComponent applicationComponent) {
      // A fresh injector is built on each call, bound to this dialog, and used to fill the
      // presenter field.
      DialogInjector.Builder b = applicationComponent.dialogInjectorBuilder();
      b.setDialog(this);
      b.build()
              .injectDialog(this);
  }

  /**
   * Create the screen components
   * @param bundle the saved activity state
   * @return returns the dialog that we created
   */
  @Override
  public Dialog onCreateDialog(Bundle bundle) {
        // Inflated with a null parent because the AlertDialog, not a container view, will host
        // this layout.
        View view = requireActivity().getLayoutInflater().inflate(LayoutRes.dialog_start_break,
                                                     null);

      spinnerBreaks = view.findViewById(IdRes.spinnerBreaks);
      alarmSwitch = view.findViewById(IdRes.alarmSwitch);
      startBreakBtn = view.findViewById(IdRes.startBreakBtn);
      startBreakBtn.setOnClickListener(new StartBreakClickListener(this));
      view.findViewById(IdRes.cancelBtn).setOnClickListener(new CancelClickListener(this));
      // Must follow the findViewById calls: attachView at once calls checkAlarm or uncheckAlarm
      // and setCountryOptions, which use alarmSwitch and spinnerBreaks.
      presenter.attachView(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setView(view);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  public final StartBreakPresenter getPresenter() {
    return this.presenter;
  }

  /**
   * Dismiss the dialog
   */
  @Override
  public void cancel() {
      this.dismiss();
  }

  /**
   * Set the break options for the given country
   * @param country Country to get the mapping option
   */
  @Override
  public void setCountryOptions(Country country) {
    int countryOptions;
    // Picks the string-array resource that fills the spinner; Mexico shares the USA array.
    switch(country) {
      case Canada:
        countryOptions = ArrayResourceIds.hos_start_break_canada_options;
        break;
      case Mexico:
        countryOptions = ArrayResourceIds.hos_start_break_usa_options;
        break;
      case USA:
        countryOptions = ArrayResourceIds.hos_start_break_usa_options;
        break;
      // Any country not listed above throws rather than leaving the spinner without options.
      default:
        throw new NoWhenBranchMatchedException();
    }

    // Each array entry becomes one spinner row; with an ArrayAdapter a row's id is its position,
    // which StartBreakClickListener passes on as the break type id.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), countryOptions, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerBreaks.setAdapter(adapter);
    // Only Canada gets a preselected row: index 0 for the Alberta cycle and index 1 otherwise, so
    // a non-Alberta Canadian driver starts on the second entry and sends breakTypeId 1 unless they
    // change it. Other countries keep the spinner's default selection.
    if (country == Country.Canada) {
       if (getUserPrefs().getCycleSettings() == Cycle.Alberta) {
        this.spinnerBreaks.setSelection(0);
      } else {
        this.spinnerBreaks.setSelection(1);
      }
    }

  }

  /**
   * Close the dialog
   */
  @Override
  public void close() {
      this.dismiss();
  }

  /**
   * Uncheck the alarm switch
   */
  @Override
  public void uncheckAlarm() {
    this.alarmSwitch.setChecked(false);
  }

  /**
   * Check the alarm switch
   */
  @Override
  public void checkAlarm() {
    this.alarmSwitch.setChecked(true);
  }

  @Override
  public void _$_clearFindViewByIdCache() {
      if (_$_findViewCache != null) {
          _$_findViewCache.clear();
      }

  }

  @Override
  public void onDestroyView() {
      super.onDestroyView();
      // Runs after the superclass call so cached view references are dropped once the view is
      // gone.
      _$_clearFindViewByIdCache();
  }

  /**
   * Static accessors let the click listeners in this package read the private spinner and switch.
   */
  public static final Switch getAlarmSwitch(DutyStatusChangeDialog dialog) {
    return dialog.alarmSwitch;
  }

  public static final Spinner getSpinnerBreaks(DutyStatusChangeDialog dialog) {
    return dialog.spinnerBreaks;
  }
}
