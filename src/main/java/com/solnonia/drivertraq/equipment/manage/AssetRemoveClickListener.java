/*
 * Click listener bound to one adapter and one asset, which forwards a debounced click to the
 * adapter's listener through onEditClicked with that asset.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.view.View;

import app.meltaza.ClickDebouncer;

import com.solnonia.hos.model.IAsset;

final class AssetRemoveClickListener implements View.OnClickListener {
   final EquipmentAdapter adapter;
   final IAsset asset;

   AssetRemoveClickListener(EquipmentAdapter adapter, IAsset asset) {
      super();
      this.adapter = adapter;
      this.asset = asset;
   }

   @Override
   public final void onClick(View view) {
      // Rapid repeat clicks are ignored, and so are clicks when the adapter has no listener set.
      if (!ClickDebouncer.INSTANCE.isRapidClick()) {
         EquipmentAdapter.OnEquipmentActionListener listener = this.adapter.getListener();
         if (listener != null) {
            listener.onEditClicked(this.asset);
         }
      }

   }
}
