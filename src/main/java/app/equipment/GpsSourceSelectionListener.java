/*
 * Stores the GPS source picked in a spinner on the owning dialog.
 */
package app.equipment;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import kotlin.jvm.internal.Intrinsics;

public final class GpsSourceSelectionListener implements OnItemSelectedCompat
{
	GpsSourceSelectionListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// Position is used as an index into GpsSource.values(), so the spinner entries must follow
		// the enum's declaration order. For example, position 0 selects the first declared
		// constant. A position beyond the constant count throws ArrayIndexOutOfBoundsException.
		AddOrEditEquipmentDialog.setGpsSource(this.owner, GpsSource.values()[position]);
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
	}
}
