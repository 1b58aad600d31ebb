package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.core.R;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;

/**
 * Driver's Option Remark Dialog fragment which allows drivers to add a remark with a location and the OffRoad and
 * TollRoad exemptions
 */
public final class DriverOptionRemarkDialog extends BaseDialogFragment {
//region Members

    public static final Companion Companion = new Companion(null);

    // Cache of found views
    private HashMap _$_findViewCache;

    // Remark Location edit text
    private EditText driverOptionRemarkLocationEt;

    // Remark Text edit text
    private EditText driverOptionRemarkTextEt;

    // OffRoad Exemption check box
    private CheckBox cbOffRoad;

    // TollRoad Exemption check box
    private CheckBox cbTollRoad;

    // The location
    private String location;

    // Logic to determine if to store TollRoad exception
    private boolean tollRoadChecked;

    // Logic to determine if to store OffRoad exception
    private boolean offRoadChecked;

    // Determine if the location field has been edited
    private boolean locationEdited;

    // Holds the reverse geocoding disposable
    private Disposable locationDisposable;
//endregion

//region Accessors

    public static final CheckBox getCbOffRoad(DriverOptionRemarkDialog dialog) {
        return dialog.cbOffRoad;
    }

    public static final CheckBox getCbTollRoad(DriverOptionRemarkDialog dialog) {
        return dialog.cbTollRoad;
    }

    public static final EditText getDriverOptionRemarkLocationEt(DriverOptionRemarkDialog dialog) {
        return dialog.driverOptionRemarkLocationEt;
    }

    public static final EditText getDriverOptionRemarkTextEt(DriverOptionRemarkDialog dialog) {
        return dialog.driverOptionRemarkTextEt;
    }

    public static final Disposable getLocationDisposable(DriverOptionRemarkDialog dialog) {
        return dialog.locationDisposable;
    }

    public static final String getLocation(DriverOptionRemarkDialog dialog) {
        return dialog.location;
    }

    public static final boolean getLocationEdited(DriverOptionRemarkDialog dialog) {
        return dialog.locationEdited;
    }

    public static final boolean getOffRoadChecked(DriverOptionRemarkDialog dialog) {
        return dialog.offRoadChecked;
    }

    public static final boolean getTollRoadChecked(DriverOptionRemarkDialog dialog) {
        return dialog.tollRoadChecked;
    }

    /**
     * Only location and locationEdited have setters; the other state is read-only outside this
     * class.
     */
    public static final void setLocation(DriverOptionRemarkDialog dialog, String location) {
        dialog.location = location;
    }

    public static final void setLocationEdited(DriverOptionRemarkDialog dialog, boolean locationEdited) {
        dialog.locationEdited = locationEdited;
    }
//endregion

//region Companion Object
    public static DriverOptionRemarkDialog newInstance() { return Companion.newInstance(null); }

    // Names SaveEditClickListener uses for the form's views.
    EditText getRemarkLocationEt() { return driverOptionRemarkLocationEt; }
    EditText getRemarkTextEt() { return driverOptionRemarkTextEt; }
    CheckBox getOffRoadCb() { return cbOffRoad; }
    CheckBox getTollRoadCb() { return cbTollRoad; }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is unused; the static Companion field passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bit 1 of the mask means editDate was omitted, so null is used instead.
         */
        public static DriverOptionRemarkDialog newInstance$default(Companion companion, LocalDate editDate, int mask, Object marker) {
            return companion.newInstance((mask & 1) != 0 ? null : editDate);
        }

        /**
         * Get a new instance of this fragment
         *
         * @param editDate the date of the day to be edited, or null
         */
        public final DriverOptionRemarkDialog newInstance(LocalDate editDate) {
            // Arguments go in a Bundle so they survive the fragment being recreated.
            Bundle args = new Bundle();
            DriverOptionRemarkDialog dialog = new DriverOptionRemarkDialog();
            String date = editDate != null ? editDate.toString() : null;
            // A missing date is stored as an empty string, never null. A present date is in ISO
            // form, yyyy-MM-dd.
            args.putString("ARG_EDIT_DATE", date == null ? "" : date);
            dialog.setArguments(args);
            return dialog;
        }
    }
//endregion

//region Lifecycle
    /**
     * This gets called when the view is instantiated. Passes the created dialog
     *
     * @param savedInstanceState the saved instance state of the app
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Storing context
        Activity activity = requireActivity();

        // Target DriverOptionRemarkDialog layout
        View form = activity.getLayoutInflater().inflate(R.layout.dialog_driver_option_add_remark, null);
        // Cancel only dismisses; the OK button goes to SaveEditClickListener.
        form.findViewById(R.id.addRemarkCancelBtn).setOnClickListener(new RemarkCancelListener(this));
        form.findViewById(R.id.addRemarkOkBtn).setOnClickListener(new SaveEditClickListener(this));

        // Get the TollRoad and OffRoad preferences
        offRoadChecked = getUserPrefs().isOffRoad();
        // Both flags are read from preferences before the boxes are wired. The checked and enabled
        // states below come from them. Each box starts disabled while the other is stored as
        // checked, so one stored exemption blocks choosing the other.
        tollRoadChecked = getUserPrefs().isTollRoad();

        // Map the remark location
        driverOptionRemarkLocationEt = (EditText) form.findViewById(R.id.driverOptionRemarkLocationEt);

        // Map the remark text
        driverOptionRemarkTextEt = (EditText) form.findViewById(R.id.driverOptionRemarkTextEt);

        // Map the toll road checkbox
        cbTollRoad = (CheckBox) form.findViewById(R.id.cbTollRoad);

        // Map the off road checkbox
        cbOffRoad = (CheckBox) form.findViewById(R.id.cbOffRoad);

        // Set the visibility of both check boxes
        cbOffRoad.setVisibility(getAcctPropUtils().isOffRoadEnabled() ? View.VISIBLE : View.GONE);
        // Hidden boxes still get their stored state and listeners below. The change listeners are
        // attached before setChecked, so setting the initial state also runs them.
        cbTollRoad.setVisibility(getAcctPropUtils().isTollRoadEnabled() ? View.VISIBLE : View.GONE);

        // Add listener for toll road check box
        cbTollRoad.setOnCheckedChangeListener(new TollRoadCheckListener(this));

        // Add listener for off road check box
        cbOffRoad.setOnCheckedChangeListener(new ScdOffRoadCheckListener(this));

        // Set the OffRoad checkbox status
        cbOffRoad.setChecked(offRoadChecked);

        // Set the OffRoad checkbox enabled
        cbOffRoad.setEnabled(!tollRoadChecked);

        // Set the TollRoad checkbox status
        cbTollRoad.setChecked(tollRoadChecked);

        // If the on-toll toggle should still be enabled
        cbTollRoad.setEnabled(!offRoadChecked);

        // Grab the current Geocoder
        ReverseGeocoder geocoder = getAppState().getReverseGeocoder();

        // Grab the current asset from the app state
        IAsset asset = getAppState().getCurrentAsset();

        // Requires a current asset. Under AOBRD with reverse geocoding on, the field starts empty
        // and the lookup result goes to RemarkLocationConsumer on the main thread. Otherwise the
        // location is formatted at once from the stored name and coordinates. The text watcher is
        // added after the initial setText, so that first fill does not reach it.
        if (asset.getRegulationMode() == RegulationMode.AOBRD && getAcctPropUtils().isReverseGeocodingEnabled()) {
            // Set the location
            location = "";

            // Grab the last known location
            OdometerUnits lastKnownLocation = getUserPrefs().getLastKnownLocation();

            // Reverse geocode the location
            locationDisposable = geocoder.getReverseGeocode(lastKnownLocation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CertifyTollAcceptListener(this));
        }
        else {
            // Set location format
            location = geocoder.formatLocation(getUserPrefs().getLastKnownLocationName(), getUserPrefs().getLastKnownLocation());
        }

        // Add location to text edit view
        driverOptionRemarkLocationEt.setText(location);

        // Add listener for editing update
        driverOptionRemarkLocationEt.addTextChangedListener(new RemarkLocationWatcher(this));

        // Build the dialog and return it
        return new AlertDialog.Builder(requireContext()).setView(form).create();
    }

    /**
     * This gets called when the fragment is detached from the parent
     */
    @Override
    public void onDetach() {
        // Disposing stops a pending reverse geocode from delivering to a detached fragment.
        super.onDetach();

        // Release the location disposable
        Disposable disposable = locationDisposable;
        // Null when the geocoding branch never ran.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // The cache may never have been created.
        HashMap map = _$_findViewCache;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view cache once the view is gone so it holds no destroyed views.
        _$_clearFindViewByIdCache();
    }
//endregion

}
