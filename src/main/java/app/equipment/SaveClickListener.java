/*
 * Forwards a save click to the dialog's static submitFrom for the owning dialog; the clicked view
 * is ignored.
 */
package app.equipment;

import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		AddOrEditEquipmentDialog.submitFrom(this.owner);
	}

	SaveClickListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;
}
