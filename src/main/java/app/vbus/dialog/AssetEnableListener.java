/*
 * Runs when the odometer input dialog closes. OK starts the vehicle bus service for the captured
 * asset and passes it the stored switch-truck flag; cancel does nothing beyond the null check.
 */
package app.vbus.dialog;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.util.VehicleBusHelper;

public final class AssetEnableListener implements VbusOdometerInputDialog.VbusOdometerInputDialogListener {
   final VbusConnectionDialog host;
   final IAsset asset;
   final Boolean switchTruck;

   AssetEnableListener(VbusConnectionDialog host, IAsset asset, Boolean switchTruck) {
      super();
      this.host = host;
      this.asset = asset;
      this.switchTruck = switchTruck;
   }

   @Override
   public void onOk(androidx.fragment.app.DialogFragment dialog) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      VehicleBusHelper helper = VbusConnectionDialog.getAppUtils(this.host);
      IAsset asset = this.asset;
      Boolean switchTruck = this.switchTruck;
      // A null flag ends in a NullPointerException here, so the service is never started without a
      // value and callers must supply a non-null Boolean.
      if (switchTruck == null) {
         kotlin.jvm.internal.Intrinsics.throwNpe();
         throw (RuntimeException)null;
      } else {
         helper.startVbusService(asset, true, switchTruck.booleanValue());
      }
   }

   @Override
   public void onCancel(androidx.fragment.app.DialogFragment dialog) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
   }
}
