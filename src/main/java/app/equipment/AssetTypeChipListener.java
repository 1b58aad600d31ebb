/*
 * Handles changes in the asset type chip group. It records Vehicle or Trailer on the owning dialog
 * and shows the vehicle-only views just for vehicles. It also sizes the VIN field from the
 * matching integer resource. Both the input filter and the counter come from the same
 * maxVinLength, so they always agree.
 */
package app.equipment;

import android.text.InputFilter;
import android.view.View;

import app.IdRes;
import app.RInteger;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.solnonia.hos.model.impl.AssetType;

import kotlin.jvm.internal.Intrinsics;

final class AssetTypeChipListener implements ChipGroup.OnCheckedChangeListener
{
	public final void onCheckedChanged(ChipGroup group, int checkedId)
	{
		int maxVinLength;
		// Any checked id other than the vehicle chip's is handled as a trailer.
		if (checkedId == IdRes.vehicleChip)
		{
			AddOrEditEquipmentDialog.setAssetType(this.owner, AssetType.Vehicle);
			AddOrEditEquipmentDialog.getVehicleAdditionalInfoLL(this.owner).setVisibility(View.VISIBLE);
			AddOrEditEquipmentDialog.getOdometerOffsetLabel(this.owner).setVisibility(View.VISIBLE);
			maxVinLength = this.owner.getAppContext().getResources().getInteger(RInteger.vehicle_vin_max_length);
		}
		else
		{
			AddOrEditEquipmentDialog.setAssetType(this.owner, AssetType.Trailer);
			AddOrEditEquipmentDialog.getVehicleAdditionalInfoLL(this.owner).setVisibility(View.GONE);
			AddOrEditEquipmentDialog.getOdometerOffsetLabel(this.owner).setVisibility(View.GONE);
			maxVinLength = this.owner.getAppContext().getResources().getInteger(RInteger.trailer_vin_max_length);
		}

		// setFilters replaces every filter on the VIN field with this single length limit, which
		// governs edits made from now on.
		AddOrEditEquipmentDialog.getVinEt(this.owner).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(maxVinLength)});
		TextInputLayout vinTextInputLayout = this.vinLayout;
		Intrinsics.checkExpressionValueIsNotNull(vinTextInputLayout, "vinTextInputLayout");
		// The counter only displays the limit; the length filter above is what enforces it.
		vinTextInputLayout.setCounterMaxLength(maxVinLength);
		// The chip that is already checked can't be clicked again.
		AddOrEditEquipmentDialog.getVehicleChip(this.owner).setClickable(checkedId != IdRes.vehicleChip);
		// The trailer chip works the same way: it is clickable exactly when it is not the checked
		// one.
		AddOrEditEquipmentDialog.getTrailerChip(this.owner).setClickable(checkedId != IdRes.trailerChip);
	}

	AssetTypeChipListener(AddOrEditEquipmentDialog owner, TextInputLayout vinLayout)
	{
		this.owner = owner;
		this.vinLayout = vinLayout;
	}

	final AddOrEditEquipmentDialog owner;

	final TextInputLayout vinLayout;
}
