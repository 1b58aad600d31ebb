/*
 * Keeps DocumentEditFragment's selectedAsset in step with an asset spinner by mapping the chosen
 * display wrapper back to an asset.
 */
package com.solnonia.drivertraq.driver_documents.addoredit

import android.view.View
import android.widget.AdapterView
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

class AssetSelectionListener(
    private val owner: DocumentEditFragment
) : OnItemSelectedCompat  {

    override fun onItemSelected(
        parentView: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Items must be AssetDisplayWrapper or the cast throws; only the wrapper's id reaches
        // getAssetById.
        val asset = owner.equipmentUtil.getAssetById((parentView.getItemAtPosition(position)
                as EquipmentUtil.AssetDisplayWrapper).id)
        owner.selectedAsset = asset
    }

    override fun onNothingSelected(
        parent: AdapterView<*>
    ) {
        // selectedAsset is left unchanged.
        super.onNothingSelected(parent)
    }
}
