/*
 * Content observer that asks the presenter to reload its asset list when the account property
 * table changes, running its callbacks on the thread of the given handler.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import java.util.Objects;

public final class EquipmentContentObserver extends ContentObserver {
   final EquipmentPresenterImpl presenter;

   EquipmentContentObserver(EquipmentPresenterImpl presenter, Handler handler) {
      super(handler);
      this.presenter = presenter;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      if (Objects.equals(uri, VtContract.AccountPropertyTable.getUri())) {
         this.presenter.showAssetList();
      }

   }

   @Override
   public void onChange(boolean selfChange) {
      // A callback without a uri is treated as an account property change, so it always triggers a
      // reload.
      this.onChange(selfChange, VtContract.AccountPropertyTable.getUri());
   }
}
