/*
 * Handles a three-button confirmation about an asset. Negative writes the target device details
 * onto the asset, saves it, reapplies the session's selected vehicle and then runs the odometer
 * check. Neutral and positive only select the asset, and positive also opens the equipment switch
 * dialog for the current truck.
 */
package app.vbus.dialog;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.app.UserSessionManager;

import app.dialogs.ConfirmationDialog;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SwitchTruckListener implements ConfirmationDialog.ConfirmationDialogListener {
   final VbusConnectionDialog host;
   final IAsset asset;
   /**
    * Shared holder of the current truck; its element is read only when the positive button is
    * pressed, so a value set after construction is seen.
    */
   final ObjectRef truckRef;
   final boolean autoEnableEld;

   SwitchTruckListener(VbusConnectionDialog host, IAsset asset, ObjectRef truckRef, boolean autoEnableEld) {
      super();
      this.host = host;
      this.asset = asset;
      this.truckRef = truckRef;
      this.autoEnableEld = autoEnableEld;
   }

   @Override
   public void onNegative(androidx.fragment.app.DialogFragment dialog) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // The asset is filled in and saved through updateAsset before the session selection is
      // applied and the odometer is checked, so both later steps run after the device model, name
      // and MAC address are stored.
      this.asset.setDeviceModel(VbusConnectionDialog.getTargetBrandedVbusDevice(this.host).name());
      this.asset.setDeviceName(VbusConnectionDialog.getTargetVbusDeviceName(this.host));
      this.asset.setMacAddress(VbusConnectionDialog.getTargetVbusMacAddress(this.host));
      VbusConnectionDialog.getEquipmentUtil(this.host).updateAsset(this.asset);
      // null: the asset id saved in the preferences is applied.
      VbusConnectionDialog.getAppComponent(this.host).getSession().applySelectedVehicle(null);
      VbusConnectionDialog.checkOdometer(this.host, this.asset, Boolean.valueOf(this.autoEnableEld));
   }

   @Override
   public void onNeutral(androidx.fragment.app.DialogFragment dialog) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      this.host.withSelectedVehicle(this.asset);
   }

   @Override
   public void onPositive(androidx.fragment.app.DialogFragment dialog) {
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      this.host.withSelectedVehicle(this.asset);
      SwitchEquipmentDialog.Companion companion = SwitchEquipmentDialog.Companion;
      SwitchEquipmentDialog.DialogAction action = SwitchEquipmentDialog.DialogAction.SWITCH;
      // Throws ClassCastException if the holder contains something other than an IAsset; a null
      // element gives -1 as the id below.
      IModel currentTruck = (IAsset)this.truckRef.element;
      // the fifth argument, the message, is left out
      SwitchEquipmentDialog switchDialog = companion.newInstance(false, null, true, action, null, currentTruck != null ? currentTruck.getId() : -1L);
      switchDialog.show(VbusConnectionDialog.getFragmentManager(this.host), "switchTruckDialogFragment");
   }
}
