/*
 * Dismisses the owning dialog on click without submitting anything.
 */
package app.equipment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		this.owner.dismiss();
	}

	CancelClickListener(AddOrEditEquipmentDialog owner)
	{
		this.owner = owner;
	}

	final AddOrEditEquipmentDialog owner;
}
