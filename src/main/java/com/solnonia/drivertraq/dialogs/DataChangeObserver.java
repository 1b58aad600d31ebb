/*
 * A ContentObserver, run on the given Handler, that reacts to provider changes for
 * SwitchEquipmentDialog. An asset-table change runs the dialog's cancel handler. A driver-daily
 * change reloads the daily for the dialog's edit date from its HOS algorithm.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import java.util.Objects;

public final class DataChangeObserver extends ContentObserver {

    final SwitchEquipmentDialog fragment;

    DataChangeObserver(SwitchEquipmentDialog fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The callback without a URI is treated as an asset change, so it also takes the cancel
        // path.
        onChange(selfChange, VtContract.AssetTable.accessor.getAssetUri());
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Objects.equals accepts a null uri; a URI that matches neither table is ignored.
        if (Objects.equals(VtContract.AssetTable.accessor.getAssetUri(), uri)) {
            SwitchEquipmentDialog.onCancelClicked(this.fragment);
        } else if (Objects.equals(VtContract.DriverDailyTable.accessor.getDriverDailyUri(), uri)) {
            SwitchEquipmentDialog switchEquipmentDialog = this.fragment;
            SwitchEquipmentDialog.setDaily(switchEquipmentDialog, switchEquipmentDialog.getHosAlg().getDaily(SwitchEquipmentDialog.getEditDate(this.fragment)));
        }
    }
}
