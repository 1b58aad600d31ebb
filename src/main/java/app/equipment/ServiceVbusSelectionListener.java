/*
 * Tracks the vbus device chosen in a spinner and then has the dialog refresh its device-dependent
 * fields.
 */
package app.equipment;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceVbusSelectionListener implements OnItemSelectedCompat
{
	ServiceVbusSelectionListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;

	public void onItemSelected(AdapterView<?> parentView, View view, int position, long id)
	{
		Intrinsics.checkParameterIsNotNull(parentView, "parentView");
		// The dialog's device info list holds enum constant names, and valueOf turns the one at
		// this position back into a VbusDeviceType. A name matching no constant throws
		// IllegalArgumentException.
		AddOrEditEquipmentDialog.setVbusDevice(this.owner, VbusDeviceType.valueOf(AddOrEditEquipmentDialog.getVbusDeviceInfoList(this.owner).get(position)));
		// The refresh runs after the new device is stored, so the additional fields are built for
		// the current selection.
		AddOrEditEquipmentDialog.refreshAdditionalFields(this.owner);
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
	}
}
