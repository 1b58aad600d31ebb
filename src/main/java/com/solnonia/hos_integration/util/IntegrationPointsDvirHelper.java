/*
 * Creates a DVIR from an intent's extras. It checks that at least one asset name is present and
 * that the inspector and trip types name enum constants, then looks up the assets. Each found
 * asset gets its own form, falling back to a default form chosen by name, and DvirManager builds
 * the DVIR from those forms. Every outcome is wrapped in IntegrationPointsDvir, which holds either
 * the DVIR or an error code with text.
 */
package com.solnonia.hos_integration.util;

import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EquipmentUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class IntegrationPointsDvirHelper {

    private final DvirManager dvirUtil;
    private final EquipmentUtil equipmentUtil;
    private final DvirFormProvider dvirFormDbHelper;

    public IntegrationPointsDvirHelper(DvirFormProvider dvirFormDbHelper, DvirManager dvirUtil,
                                       EquipmentUtil equipmentUtil) {
        this.dvirUtil = dvirUtil;
        this.equipmentUtil = equipmentUtil;
        this.dvirFormDbHelper = dvirFormDbHelper;
    }

    /**
     * Checks the given intent for a DVIR message and creates the DVIR if so.
     *
     * @param intent incoming Intent to receive for DVIR information
     * @return IntegrationPointsDvir result object which may contain a valid DVIR or error code and description.
     */
    public IntegrationPointsDvir createDvirFromIntent(Intent intent) {
        if (intent.getExtras() == null) {
            // Without any extras there can be no asset names, so this case reports the same code
            // 54 as empty names.
            return new IntegrationPointsDvir(null, 54,
                    "No Vehicle or Trailer to Inspect");
        }
        // A missing name defaults to "", so a request can name only a vehicle or only a trailer.
        String vehicleAssetName = intent.getExtras().getString("HOS_DVIR_VEHICLE_NAME", "");
        String trailerAssetName = intent.getExtras().getString("HOS_DVIR_TRAILER_NAME", "");

        if (vehicleAssetName.length() == 0 && trailerAssetName.length() == 0) {
            return new IntegrationPointsDvir(null, 54,
                    "No Vehicle or Trailer to Inspect");
        }

        InspectorType inspectorType;
        try {
            // valueOf needs an exact, case-sensitive constant name. It throws
            // IllegalArgumentException for unknown text and NullPointerException when the extra is
            // absent, and both become code 52.
            inspectorType = InspectorType.valueOf(intent.getStringExtra("HOS_DVIR_INSPECTOR_TYPE"));
        } catch (IllegalArgumentException | NullPointerException ex) {
            return new IntegrationPointsDvir(null, 52,
                    "Invalid inspector type");
        }

        InspectionType inspectionType;
        try {
            // Checked after the inspector type, so when both values are bad, 52 is reported rather
            // than 53.
            inspectionType = InspectionType.valueOf(intent.getStringExtra("HOS_DVIR_TRIP_TYPE"));
        } catch (IllegalArgumentException | NullPointerException ex) {
            return new IntegrationPointsDvir(null, 53,
                    "Invalid trip type");
        }

        IAsset vehicle = equipmentUtil.getAssetByNameAndType(vehicleAssetName, AssetType.Vehicle);
        IAsset trailer = equipmentUtil.getAssetByNameAndType(trailerAssetName, AssetType.Trailer);
        // Either asset is enough; code 50 is returned only when both lookups return null.
        if (vehicle == null && trailer == null) {
            return new IntegrationPointsDvir(null, 50,
                    "Vehicle or Trailer not found");
        }

        // One timestamp is shared by every form in this DVIR.
        DateTime utcTime = DateTime.now();
        List<DvirForm> forms = buildDvirForms(utcTime, vehicle, trailer);
        // forms can be empty when neither asset has a form and no default form is found;
        // createDvir is still called with the empty list.
        Dvir dvir = dvirUtil.createDvir(forms, inspectionType, inspectorType);

        return new IntegrationPointsDvir(dvir, null, null);
    }

    /**
     * The vehicle form is added before the trailer form, so the list order is vehicle then
     * trailer. An asset-specific form is preferred over the "Tractor" or "Trailer" default, and an
     * asset with neither form is left out.
     */
    private List<DvirForm> buildDvirForms(DateTime ts, IAsset v, IAsset t) {
        List<DvirForm> forms = new ArrayList<>();

        if (v != null) {
            DvirForm vehicleForm = equipmentUtil.getDvirFormForAsset(v);
            if (vehicleForm == null) {
                vehicleForm = dvirFormDbHelper.findByName("Tractor");
            }
            if (vehicleForm != null) {
                forms.add(dvirUtil.buildDvirForm(vehicleForm, v.getId(), ts));
            }
        }
        if (t != null) {
            DvirForm trailerForm = equipmentUtil.getDvirFormForAsset(t);
            if (trailerForm == null) {
                trailerForm = dvirFormDbHelper.findByName("Trailer");
            }
            if (trailerForm != null) {
                forms.add(dvirUtil.buildDvirForm(trailerForm, t.getId(), ts));
            }
        }

        return forms;
    }

    /**
     * Object which encapsulates the result of an IP message transaction.
     */
    public static class IntegrationPointsDvir {
        /**
         * On error the DVIR is null; on success the code and description are null.
         */
        private final Dvir dvir;
        private final Integer resultErrorCode;
        private final String resultErrorDesc;

        IntegrationPointsDvir(Dvir dvir, Integer errorCode, String errorDesc) {
            this.dvir = dvir;
            this.resultErrorCode = errorCode;
            this.resultErrorDesc = errorDesc;
        }

        public Dvir getDvir() {
            return dvir;
        }

        /**
         * Every error result is built with a non-null code, which this method unboxes, so call it
         * only after getDvir() has returned null.
         */
        public int getResultErrorCode() {
            return resultErrorCode;
        }

        public String getResultErrorDesc() {
            return resultErrorDesc;
        }
    }
}
