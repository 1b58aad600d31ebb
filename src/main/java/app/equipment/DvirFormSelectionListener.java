/*
 * Keeps the dialog's selected DVIR form in step with the spinner.
 */
package app.equipment;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import kotlin.jvm.internal.Intrinsics;

public final class DvirFormSelectionListener implements OnItemSelectedCompat
{
	DvirFormSelectionListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes the dialog's form list directly, so that list must be in the same
		// order as the spinner's adapter. A position past its end throws.
		AddOrEditEquipmentDialog.setSelectedDvirForm(this.owner, AddOrEditEquipmentDialog.getDvirFormList(this.owner).get(position));
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// No form selected leaves the current choice as is; the interface's default implementation
		// decides what happens.
		OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
	}
}
