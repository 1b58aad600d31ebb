/*
 * Decides what follows when the Bluetooth scan dialog is dismissed. With triggerReQuery set, the
 * host shows its connect confirmation again; otherwise it starts a connection at once for its
 * selected vehicle.
 */
package app.vbus.dialog;

import android.content.Context;

import com.solnonia.vtlib.vbus.utils.VbusBluetoothScanDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadChoiceListener implements VbusBluetoothScanDialog.Listener {
   final VbusConnectionDialog host;
   final boolean triggerReQuery;
   final Context ctx;

   ReloadChoiceListener(VbusConnectionDialog host, boolean triggerReQuery, Context ctx) {
      super();
      this.host = host;
      this.triggerReQuery = triggerReQuery;
      this.ctx = ctx;
   }

   @Override
   public void onDismissed(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // The flag is fixed at construction, so the branch depends on how the listener was built,
      // not on the scan's result.
      if (this.triggerReQuery) {
         this.host.showConfirmConnectDialog(this.ctx);
      } else {
         this.host.startConnection(this.ctx, VbusConnectionDialog.getSelectedVehicle(this.host));
      }

   }
}
