/*
 * Lets the driver edit the manifest number and shipper/commodity of the current driver daily.
 * onAttach loads the daily for the current time and builds a ModelObserver on it. onCreateDialog
 * inflates the form, wires the OK and Cancel listeners, and fills the fields from the daily. The
 * observer is registered in onResume and unregistered in onPause; a change reported while it is
 * registered reloads the daily by id, shows a notice and refills the fields. The dialog never
 * writes the daily: ShippingDocsOkListener hands the typed values to the target fragment as an
 * activity result.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.observer.ModelObserver;
import app.IdRes;
import app.LayoutRes;
import app.dialogs.AlertDialogFragment;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

/*
 * Dialog to enter the manifest number and the shipper / commodity data.
 */
public final class ShippingDocsDialog extends BaseDialogFragment implements ModelObserver.DataChangedListener {

    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;
    /**
     * Set to the class's simple name in the constructor and used only in the exception message for
     * a missing daily.
     */
    private final String TAG;
    /**
     * DAO used to reload the daily when the observer reports a change.
     */
    private BaseDao<IDriverDaily> driverDailyDbHelper;
    private ModelObserver<IDriverDaily> driverDailyDataChangeHelper;
    /**
     * The daily being edited; onAttach must set it before onCreateDialog calls populateFields.
     */
    private IDriverDaily daily;
    /**
     * The EditText component to edit the manifest number.
     */
    private EditText manifestNumberET;
    private EditText shipperCommodityET;
    private TextView optionalTitle;

    /**
     * Static shortcut to the companion factory.
     */
    public static ShippingDocsDialog newInstance(String title) { return Companion.newInstance(title); }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The title is stored under ARG_OPTION_TITLE, which onCreateDialog reads back for the
         * header.
         */
        public final ShippingDocsDialog newInstance(String title) {
            Bundle args = new Bundle();
            ShippingDocsDialog dialog = new ShippingDocsDialog();
            args.putString("ARG_OPTION_TITLE", title);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public ShippingDocsDialog() {
        String simpleName = ShippingDocsDialog.class.getSimpleName();
        TAG = simpleName;
    }

    /**
     * Static accessors that let ShippingDocsOkListener read the two fields.
     */
    public static final EditText getManifestNumberET(ShippingDocsDialog dialog) {
        return dialog.manifestNumberET;
    }

    public static final EditText getShipperCommodityET(ShippingDocsDialog dialog) {
        return dialog.shipperCommodityET;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity act = this.requireActivity();
        LayoutInflater inflater = act.getLayoutInflater();
        int layoutId = LayoutRes.dialog_driver_option_shipping_docs;
        // Inflated without a parent because builder.setView attaches it later.
        View form = inflater.inflate(layoutId, null);
        form.findViewById(IdRes.shippingDocsOkBtn).setOnClickListener(new ShippingDocsOkListener(this));
        form.findViewById(IdRes.shippingDocsCancelBtn).setOnClickListener(new ShippingDocsCancelListener(this));
        View manifestView = form.findViewById(IdRes.manifestNumberET);
        this.manifestNumberET = (EditText) manifestView;
        View commodityView = form.findViewById(IdRes.shipperCommodityET);
        this.shipperCommodityET = (EditText) commodityView;
        View titleView = form.findViewById(IdRes.shipdocsOptionalTitle);
        this.optionalTitle = (TextView) titleView;
        TextView title = this.optionalTitle;

        Bundle arguments = this.getArguments();
        // Null arguments or a missing title leave the header text empty.
        title.setText(arguments != null ? arguments.getString("ARG_OPTION_TITLE") : null);
        // The fields are filled before the dialog is built, so the form opens showing the daily's
        // stored values.
        populateFields();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        builder.setView(form);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Copies the daily's stored values into both fields, replacing whatever was typed. It runs on
     * creation and after each change notification.
     */
    private final void populateFields() {
        EditText editText = this.manifestNumberET;
        IDriverDaily currentDaily = this.daily;
        editText.setText(currentDaily.getManifestNumber());
        editText = this.shipperCommodityET;
        currentDaily = this.daily;
        editText.setText(currentDaily.getShipperCommodity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IHosAlgorithm hosAlg = this.getHosAlg();
        DateTime now = DateTime.now();
        // The daily is picked once, for the moment of attaching.
        this.daily = hosAlg.getDailyAt(now);
        DriverDailyProvider dbHelper = this.getAppComponent().getDriverDailyDbHelper();
        this.driverDailyDbHelper = dbHelper;
        ContentResolver contentResolver = this.getAppContext().getContentResolver();
        BaseDao<IDriverDaily> dailyDbHelper = this.driverDailyDbHelper;
        IDriverDaily currentDaily = this.daily;
        // The observer reports changes for this daily back to this fragment's onDataChanged; it is
        // registered later, in onResume.
        this.driverDailyDataChangeHelper = new ModelObserver<>(contentResolver, dailyDbHelper, currentDaily, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ModelObserver<IDriverDaily> observer = this.driverDailyDataChangeHelper;
        // Observation covers only the resumed state and pairs with register in onResume.
        observer.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelObserver<IDriverDaily> observer = this.driverDailyDataChangeHelper;
        observer.register();
    }

    /**
     * The daily is reloaded by the id from the notification rather than reused from the field.
     */
    @Override
    public void onDataChanged(long id, long version) {
        BaseDao<IDriverDaily> dbHelper = this.driverDailyDbHelper;
        IDriverDaily updatedDaily = dbHelper.findById(id);
        // A missing row aborts with a RuntimeException that names this dialog.
        if (updatedDaily == null) {
            throw new RuntimeException(this.TAG + " daily");
        } else {
            this.daily = updatedDaily;
            String title = "Driver Daily Updated";
            String message = "A more recent version of this driver daily has been downloaded. The display will now update.";
            String positiveText = "OK";
            // The notice has a single OK button and no negative text.
            AlertDialogFragment alert = AlertDialogFragment.Companion.newInstance(title, message, positiveText, null);
            alert.show(this.requireFragmentManager(), null);
            // Refilling overwrites any unsaved edits in both fields with the newer version.
            populateFields();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

}
