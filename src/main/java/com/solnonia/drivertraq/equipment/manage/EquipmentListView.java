/*
 * View contract for showing, clearing, adding, removing and refreshing a list of assets.
 */
package com.solnonia.drivertraq.equipment.manage;

import com.solnonia.hos.model.IAsset;

import java.util.List;

public interface EquipmentListView {
  void showAssets(List<? extends IAsset> assets);

  void clearAssets();

  void addAsset(IAsset asset);

  void refreshAssets();

  void removeAsset(IAsset asset);
}
