/*
 * Copies the VIN carried by a vbus data event onto the application's selected asset. If no asset
 * is selected, it reports a connection error through the service helper instead, and the showError
 * flag given at construction controls whether that error is shown. The asset is saved only when
 * its VIN changes and the current user may edit assets.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;

import app.StringRes;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.app.VtApplication;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import app.event.VbusDataEvent;

final class AssetSyncConsumer implements Consumer<VbusDataEvent> {
    final VbusService service;
    final boolean showError;

    @Override
    public final void accept(VbusDataEvent vbusDataEvent) {
        VtApplication.Companion companion = VtApplication.Companion;
        Context applicationContext = service.getApplicationContext();
        IAsset selectedVehicle = companion.getApplicationState(applicationContext).getSelectedAsset();
        if (selectedVehicle == null) {
            VbusService.Companion vbusServiceHelper = VbusService.Companion;
            VbusService vbusService = service;
            String string = vbusService.getString(StringRes.error_vbus_connection_failed_due_no_selected_vehicle);
            // The retry button is shown, as reportError does by default.
            vbusServiceHelper.reportError(vbusService, string, showError, true);
            return;
        }
        String vin = vbusDataEvent.getVbusData().getVin();
        // Intrinsics.areEqual is null-safe, so when both VINs are null they count as equal and
        // nothing is written.
        if (!Intrinsics.areEqual((Object) selectedVehicle.getVin(), (Object) vin)) {
            // The VIN is set on the asset object before the permission check, so the object
            // carries the new VIN even when the save below is skipped.
            selectedVehicle.setVin(vin);
            if (service.getUserUtils().canEditAssets(service.getBackgroundSession().getUserPreferenceUtil().getUserId())) {
                service.getEquipmentUtil().saveAsset(selectedVehicle);
            }
        }
    }

    AssetSyncConsumer(VbusService vbusService, boolean showError) {
        service = vbusService;
        this.showError = showError;
    }
}
