/*
 * RxJava consumer that hands a loaded asset list to the presenter and then hides the loading
 * indicator.
 */
package com.solnonia.drivertraq.equipment.manage;

import com.solnonia.hos.model.IAsset;

import io.reactivex.functions.Consumer;

import java.util.List;

final class AssetListConsumer<T> implements Consumer<List<? extends IAsset>> {
   final EquipmentPresenterImpl presenter;

   AssetListConsumer(EquipmentPresenterImpl presenter) {
      super();
      this.presenter = presenter;
   }

   @Override
   public final void accept(List<? extends IAsset> assets) {
      // The list is stored before hideLoading, so it is already in place when the indicator goes
      // away.
      EquipmentPresenterImpl.setEquipments(this.presenter, assets);
      this.presenter.hideLoading();
   }
}
