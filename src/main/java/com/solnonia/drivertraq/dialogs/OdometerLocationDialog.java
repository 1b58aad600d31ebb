/*
 * Fills the location field from the reverse geocoder and the odometer field from the sticky
 * vehicle-bus event, rounded in the user's units. The shown text is kept so later reads can tell
 * whether the driver edited it: an unchanged field counts as ECU and anything else as Manual. The
 * static getters let the save listener read the location view, the odometer source and an odometer
 * value.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.VehicleBusHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the location and odometer of a cargo-inspected annotation, filled with the last known
 * location and the vehicle-bus odometer. SaveAnnotationClickListener records it.
 */
public final class OdometerLocationDialog extends BaseDialogFragment {
    private EditText locationEt;
    private EditText odometerEt;
    /**
     * Stays 0 when no vehicle-bus odometer was available, and getOdometerValue then returns 0 for
     * an ECU source.
     */
    private double vbusOdometerKm;
    /**
     * Empty when there is no bus reading, so an empty field still counts as ECU.
     */
    private String shownOdometer = "";

    public static OdometerLocationDialog newInstance() {
        return new OdometerLocationDialog();
    }

    public static EditText getLocationEt(OdometerLocationDialog dialog) {
        return dialog.locationEt;
    }

    /** The vehicle-bus odometer in km, or the typed value converted to km once the driver changed it. */
    public static double getOdometerValue(OdometerLocationDialog dialog) {
        if (getOdometerSource(dialog) != OdometerSource.Manual) {
            return dialog.vbusOdometerKm;
        }
        // Text that does not parse, including an empty field, is treated as 0.0.
        Double typed = kotlin.text.StringsKt.toDoubleOrNull(dialog.odometerEt.getText().toString().trim());
        return OdometerCalculator.instance.getOdometerDifference(typed != null ? typed : 0.0,
                dialog.getUserPrefs().getOdometerUnits(), dialog.getAppState().getCurrentAsset());
    }

    public static OdometerSource getOdometerSource(OdometerLocationDialog dialog) {
        // The comparison uses trimmed text: with 62 shown, " 62 " gives ECU but "62.0" gives
        // Manual even though the numbers are equal.
        return dialog.shownOdometer.equals(dialog.odometerEt.getText().toString().trim()) ? OdometerSource.ECU : OdometerSource.Manual;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_odometer_location, null);
        locationEt = view.findViewById(R.id.odometerLocationEt);
        odometerEt = view.findViewById(R.id.odometerValueEt);
        locationEt.setText(getAppState().getReverseGeocoder().formatLocation(false, getUserPrefs().getOdometerUnits()));

        // getStickyEvent returns the last posted VbusDataEvent, or null if none has been posted.
        VbusDataEvent event = EventBus.getDefault().getStickyEvent(VbusDataEvent.class);
        // The event's odometer may itself be null; both cases keep the defaults.
        Double km = event != null ? event.getVbusData().getOdometerKm() : null;
        if (km != null) {
            vbusOdometerKm = km;
            double shown = VehicleBusHelper.Companion.convertOdometer(km, OdometerUnits.KILOMETERS, getUserPrefs().getOdometerUnits());
            // Rounded to a whole number so the field shows no fraction; for example, 1234.6
            // becomes 1235.
            shownOdometer = String.valueOf(Math.round(shown));
        }
        odometerEt.setText(shownOdometer);

        view.findViewById(R.id.odometerLocationSaveBtn).setOnClickListener(new SaveAnnotationClickListener(this));
        // Cancel dismisses without recording anything.
        view.findViewById(R.id.odometerLocationCancelBtn).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }
}
