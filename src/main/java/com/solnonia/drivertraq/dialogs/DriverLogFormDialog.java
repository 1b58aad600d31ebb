/*
 * A dialog fragment that shows the daily log form for one date: carrier, DOT number, driver,
 * shipping documents, vehicle and trailers. onAttach injects dependencies, obtains
 * DriverLogFormViewModel through the injected factory and observes its daily LiveData.
 * onCreateDialog inflates the form, wires the save, cancel and switch-equipment buttons, and
 * passes the date from the "editDate" argument to the view model. Each daily the view model
 * publishes reaches DailyObserver, which copies it into the text fields through bindDailyToForm.
 * The Companion builds instances that carry the date as an argument string.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;

import dagger.android.support.AndroidSupportInjection;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DriverLogFormDialog extends BaseDialogFragment {

    private HashMap _$_findViewCache;

    /**
     * Set in onAttach and used by onCreateDialog for setDate, which relies on the fragment
     * lifecycle calling onAttach first.
     */
    private DriverLogFormViewModel driverLogFormViewModel;

    /**
     * Form fields are assigned in onCreateDialog and populateFields uses them without null checks;
     * the observer added in onAttach gets values only once the fragment is started, after the
     * dialog exists.
     */
    private EditText etCarrier;

    private EditText etCarrierDotNumber;

    private EditText etDriver;

    private EditText etShippingDocsManifest;

    private EditText etShippingDocsShipperCommodity;

    private EditText etTrailerName;

    private EditText etVehicleName;


    /**
     * Holds newInstance, used as the way to build this dialog with its date argument.
     */
    public static final DriverLogFormDialog.Companion Companion = new DriverLogFormDialog.Companion();
    private Button cancelBtn;
    private Button saveBtn;
    /**
     * Public so field injection can assign it; inject in onAttach must set it before
     * ViewModelProviders uses it.
     */
    public ViewModelProvider.Factory viewModelFactory;
    private Button switchEquipmentBtn;

    /**
     * A static entry for DailyObserver, because populateFields is private.
     */
    public static final void bindDailyToForm(DriverLogFormDialog receiver, IDriverDaily daily) {
        receiver.populateFields(daily);
    }

    /**
     * These static accessors expose private fields inside the package and return null before
     * onCreateDialog has run.
     */
    public static final EditText getEtCarrier(DriverLogFormDialog receiver) {
        return receiver.etCarrier;
    }

    public static final EditText getEtCarrierDotNumber(DriverLogFormDialog receiver) {
        return receiver.etCarrierDotNumber;
    }

    public static final EditText getEtDriver(DriverLogFormDialog receiver) {
        return receiver.etDriver;
    }

    public static final EditText getEtShippingDocsManifest(DriverLogFormDialog receiver) {
        return receiver.etShippingDocsManifest;
    }

    public static final EditText getEtShippingDocsShipperCommodity(DriverLogFormDialog receiver) {
        return receiver.etShippingDocsShipperCommodity;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before the view-model lookup, which needs viewModelFactory.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Scoped to this fragment, so the same view model is returned across configuration
        // changes.
        ViewModel viewModel = ViewModelProviders.of(this, this.viewModelFactory).get(DriverLogFormViewModel.class);
        this.driverLogFormViewModel = (DriverLogFormViewModel) viewModel;
        // The fragment is the lifecycle owner, so delivery stops when it is destroyed.
        this.driverLogFormViewModel.getDailyLiveData().observe(this, new DailyObserver<>(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        int layoutRes = LayoutRes.dialog_drivertraq_log_form;
        // Inflated without a parent because AlertDialog.setView hosts it.
        View form = layoutInflater.inflate(layoutRes, null);

        // Each lookup is cast directly; a missing ID gives null, and the later setOnClickListener
        // or setText throws.
        View view = form.findViewById(IdRes.etCarrier);
        this.etCarrier = (EditText) view;
        view = form.findViewById(IdRes.etCarrierDotNumber);
        this.etCarrierDotNumber = (EditText) view;
        view = form.findViewById(IdRes.etDriver);
        this.etDriver = (EditText) view;
        view = form.findViewById(IdRes.etShippingDocsManifest);
        this.etShippingDocsManifest = (EditText) view;
        view = form.findViewById(IdRes.etShippingDocsShipperCommodity);
        this.etShippingDocsShipperCommodity = (EditText) view;
        view = form.findViewById(IdRes.etVehicleName);
        this.etVehicleName = (EditText) view;
        view = form.findViewById(IdRes.etTrailerName);
        this.etTrailerName = (EditText) view;
        view = form.findViewById(IdRes.logFormSaveBtn);
        this.saveBtn = (Button) view;
        this.saveBtn.setOnClickListener(new DriverLogFormSaveClickListener(this));
        view = form.findViewById(IdRes.logFormCancelBtn);
        this.cancelBtn = (Button) view;
        this.cancelBtn.setOnClickListener(new DriverLogFormDismissClickListener(this));
        view = form.findViewById(IdRes.btnSwitchEquipment);
        this.switchEquipmentBtn = (Button) view;
        this.switchEquipmentBtn.setOnClickListener(new DriverLogFormSwitchEquipmentClickListener(this));

        Bundle arguments = getArguments();
        // newInstance stores an empty string for a null date, so a missing bundle, a missing key
        // and an empty string all fall back to today.
        String editDate = arguments != null ? arguments.getString("editDate") : null;
        // Today comes from the HOS algorithm's conversion of the current DateTime; otherwise the
        // string must be ISO, as LocalDate.toString writes it.
        LocalDate date = (TextUtils.isEmpty(editDate) ? getHosAlg().getLocalDate(DateTime.now()) : LocalDate.parse(editDate));
        // Set again on every dialog creation, including after the dialog is recreated.
        this.driverLogFormViewModel.setDate(date);

        // The AlertDialog gets no title or buttons of its own; the form's buttons handle save,
        // cancel and switching.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(form);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public static final DriverLogFormViewModel getDriverLogFormViewModel(DriverLogFormDialog receiver) {
        return receiver.driverLogFormViewModel;
    }

    /**
     * The vehicle name falls back to an empty string when the daily has no vehicle or the vehicle
     * has no name.
     */
    private final void populateVehicleAndTrailer(IDriverDaily dailyLog) {
        IAsset vehicle = dailyLog.getVehicle();
        EditText editText = this.etVehicleName;
        String vehicleName = vehicle != null ? vehicle.getName() : null;
        if (vehicleName == null) {
            vehicleName = "";
        }
        editText.setText(vehicleName);
        List<IAsset> trailerNames = dailyLog.getTrailers();
        // No trailers shows the localized "none" string. Otherwise names are joined with "," and
        // no prefix or postfix, so trailers T1 and T2 give "T1,T2". Limit -1 means no truncation,
        // so "..." never appears.
        String trailerNames2 = trailerNames.isEmpty()
                ? getAppContext().getResources().getString(StringRes.none)
                : CollectionsKt.joinToString(trailerNames, ",", "", "", -1, "...", AssetNameSelector.INSTANCE);
        editText = this.etTrailerName;
        editText.setText(trailerNames2);
    }

    /**
     * Overwrites every text field, including anything the user typed, each time the observer
     * receives a daily.
     */
    private final void populateFields(IDriverDaily dailyLog) {
        EditText editText = this.etCarrier;
        editText.setText(dailyLog.getCarrier());
        editText = this.etCarrierDotNumber;
        editText.setText(dailyLog.getCarrierDotNumber());
        editText = this.etDriver;
        editText.setText(dailyLog.getDriverName());
        editText = this.etShippingDocsManifest;
        editText.setText(dailyLog.getShippingDocsManifest());
        editText = this.etShippingDocsShipperCommodity;
        editText.setText(dailyLog.getShipperCommodity());
        populateVehicleAndTrailer(dailyLog);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // The cache may be null, and clearing is skipped then.
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared only after the base class has torn down the view.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The date is stored as its LocalDate string, which onCreateDialog parses back.
         */
        public final DriverLogFormDialog newInstance(LocalDate editDate) {
            Bundle bundle = new Bundle();
            DriverLogFormDialog fragment = new DriverLogFormDialog();
            // A null date becomes an empty string, which onCreateDialog turns into today.
            String string = editDate != null ? editDate.toString() : null;
            if (string == null) {
                string = "";
            }
            bundle.putString("editDate", string);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
