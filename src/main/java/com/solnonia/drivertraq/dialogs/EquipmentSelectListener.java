/*
 * Click handler that adds the equipment named in SwitchEquipmentDialog's trailer field to the
 * selected trailers. It searches the dialog's vehicle list for an entry whose name equals the
 * field text, resolves that entry's ID to an asset through EquipmentUtil and stores it as the
 * dialog's trailer. An unresolved name gives the field an error background and shows an error
 * dialog. A resolved asset other than the none placeholder is appended at most once, and then the
 * adapter and the trip detail view are refreshed.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import app.DrawableRes;
import app.StringRes;
import app.dialogs.ErrorDialogFragment;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.util.EquipmentUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

final class EquipmentSelectListener implements View.OnClickListener {

    final SwitchEquipmentDialog fragment;

    EquipmentSelectListener(SwitchEquipmentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SwitchEquipmentDialog switchEquipmentDialog = this.fragment;
        EquipmentUtil equipmentUtil = switchEquipmentDialog.getEquipmentUtil();
        Iterator it = SwitchEquipmentDialog.getVehicleList(this.fragment).iterator();
        EquipmentUtil.AssetDisplayWrapper match;
        // A linear search that stops at the first exact, case-sensitive name match; match stays
        // null when no entry matches.
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = (EquipmentUtil.AssetDisplayWrapper) it.next();
            if (Objects.equals(match.getName(), SwitchEquipmentDialog.getTrailerNameView(this.fragment).getText().toString())) {
                break;
            }
        }
        // With no match a null ID is passed, and whatever getAssetById returns decides the error
        // branch below.
        SwitchEquipmentDialog.setTrailer(switchEquipmentDialog, equipmentUtil.getAssetById(match != null ? Long.valueOf(match.getId()) : null));
        if (SwitchEquipmentDialog.getTrailer(this.fragment) == null) {
            SwitchEquipmentDialog.getTrailerNameView(this.fragment).setBackgroundResource(DrawableRes.edit_text_error_style);
            ErrorDialogFragment.Companion companion = ErrorDialogFragment.Companion;
            String string = this.fragment.getAppContext().getString(StringRes.error_equipment_name_not_found);
            // The tag "ErrorSelectVehicle" names the error fragment in the fragment manager; after
            // this return the stored trailer stays null.
            companion.newInstance(string).show(this.fragment.requireFragmentManager(), "ErrorSelectVehicle");
            return;
        }
        IAsset asset = SwitchEquipmentDialog.getTrailer(this.fragment);
        // The placeholder asset is never added to the selection
        if (!StringsKt.equals(asset.getName(), EquipmentUtil.defaults.getNoneTrailer().getName(), true)) {
            List selectedTrailers = SwitchEquipmentDialog.getSelectedTrailers(this.fragment);
            // contains compares with the asset's equals, so an already selected asset is neither
            // added again nor refreshed.
            if (!selectedTrailers.contains(SwitchEquipmentDialog.getTrailer(this.fragment))) {
                SwitchEquipmentDialog.getSelectedTrailers(this.fragment).add(SwitchEquipmentDialog.getTrailer(this.fragment));
                SwitchEquipmentDialog.getTrailerAdapter(this.fragment).notifyDataSetChanged();
                SwitchEquipmentDialog.addTrailerToTripDetailView(this.fragment);
            }
        }
    }
}
