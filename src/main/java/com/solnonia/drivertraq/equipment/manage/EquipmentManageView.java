/*
 * View contract for the equipment screen: loading, error and empty states, adding, editing,
 * selecting and deleting assets, showing the list, and setting the user session.
 */
package com.solnonia.drivertraq.equipment.manage;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.IUserSession;

public interface EquipmentManageView {
  void hideLoading();

  void showLoading();

  void showError(String message);

  void showAddAsset();

  void editAsset(IAsset asset);

  void selectAsset(IAsset asset);

  void deleteAsset(IAsset asset);

  void showAssetList();

  void showEmptyView();

  void hideEmptyView();

  void setUserSession(IUserSession userSession);
}
