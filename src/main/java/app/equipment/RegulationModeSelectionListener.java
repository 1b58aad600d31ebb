/*
 * Stores the regulation mode picked in a spinner on the owning dialog.
 */
package app.equipment;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import kotlin.jvm.internal.Intrinsics;

public final class RegulationModeSelectionListener implements OnItemSelectedCompat
{
	RegulationModeSelectionListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// Position is used as an index into RegulationMode.values(), so the spinner must list the
		// modes in enum declaration order. For example, position 1 selects the second declared
		// constant, and an out-of-range position throws ArrayIndexOutOfBoundsException.
		AddOrEditEquipmentDialog.setRegulationMode(this.owner, RegulationMode.values()[position]);
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
	}
}
