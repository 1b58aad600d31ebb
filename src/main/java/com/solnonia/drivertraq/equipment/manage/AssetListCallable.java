/*
 * Callable that fetches the assets visible to the foreground user session by passing that
 * session's user ids to the presenter's equipment utility.
 */
package com.solnonia.drivertraq.equipment.manage;

import com.solnonia.hos.model.IAsset;

import java.util.List;
import java.util.concurrent.Callable;

final class AssetListCallable implements Callable<List<? extends IAsset>> {
   final EquipmentPresenterImpl presenter;

   AssetListCallable(EquipmentPresenterImpl presenter) {
      super();
      this.presenter = presenter;
   }

   @Override
   public final List<IAsset> call() {
      // Each call runs the query again and caches nothing.
      return EquipmentPresenterImpl.getEquipmentUtil(this.presenter).getAssetsByVisibilitySets(EquipmentPresenterImpl.getForegroundUserSession(this.presenter).getUserIds());
   }
}
