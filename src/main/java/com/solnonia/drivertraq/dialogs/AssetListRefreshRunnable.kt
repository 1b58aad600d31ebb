/*
 * Replaces the dialog's trailer and vehicle display lists with name, id and type wrappers of the
 * loaded assets. It then has both adapters reset and redraw, hides the loading state and fills the
 * form.
 */
package com.solnonia.drivertraq.dialogs

import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.util.EquipmentUtil
import io.reactivex.functions.Action

/**
 * Puts the loaded vehicles and trailers into the dialog's pick lists once loading ends.
 */
internal class AssetListRefreshRunnable(
    private val dialog: SwitchEquipmentDialog,
    private val trailers: List<IAsset>,
    private val vehicles: List<IAsset>
) : Action {

    override fun run() {
        dialog.trailerList.clear()
        dialog.trailerList.addAll(trailers.map { EquipmentUtil.AssetDisplayWrapper(it.name, it.id, it.assetType) })
        dialog.vehicleList.clear()
        dialog.vehicleList.addAll(vehicles.map { EquipmentUtil.AssetDisplayWrapper(it.name, it.id, it.assetType) })
        // Null adapters are skipped, so only the lists change until the adapters exist.
        dialog.trailerAdapter?.apply { resetVisibleItems(); notifyDataSetChanged() }
        dialog.vehicleAdapter?.apply { resetVisibleItems(); notifyDataSetChanged() }
        dialog.hideLoading()
        dialog.populateFields()
    }
}
