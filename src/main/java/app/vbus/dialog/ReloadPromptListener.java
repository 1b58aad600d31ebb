/*
 * Handles a device picked in the BLE scan dialog the same way ReloadChoiceListener handles a
 * dismissal. With triggerReQuery set, it reopens the host's connect confirmation; otherwise it
 * starts a connection for the host's selected vehicle.
 */
package app.vbus.dialog;

import android.content.Context;

import com.solnonia.vtlib.vbus.utils.BleScanDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadPromptListener implements BleScanDialogFragment.OnDeviceSelectedListener {
   final VbusConnectionDialog host;
   final boolean triggerReQuery;
   final Context ctx;

   ReloadPromptListener(VbusConnectionDialog host, boolean triggerReQuery, Context ctx) {
      super();
      this.host = host;
      this.triggerReQuery = triggerReQuery;
      this.ctx = ctx;
   }

   @Override
   public void onDeviceSelected(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      if (this.triggerReQuery) {
         this.host.showConfirmConnectDialog(this.ctx);
      } else {
         // The vehicle is fetched from the host when the device is selected, not stored here.
         this.host.startConnection(this.ctx, VbusConnectionDialog.getSelectedVehicle(this.host));
      }

   }
}
