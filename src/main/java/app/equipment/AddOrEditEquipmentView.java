/*
 * Lists the callbacks through which the presenter reports a loaded asset, a create or update
 * result, or a duplicate name.
 */
package app.equipment;

import com.solnonia.hos.model.IAsset;

public interface AddOrEditEquipmentView
{
	void onCreateResult(boolean success);

	void onUpdateResult(boolean success);

	void showEquipment(IAsset equipment);

	void showDuplicateNameError();
}
