/*
 * Routes the three choices of the connect prompt to the host. Connect goes through
 * connectToVehicle with true, manual connect goes through startConnection, and cancel only checks
 * its argument.
 */
package app.vbus.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmPromptListener implements VbusConnectDialog.VbusConnectDialogListener {
   final VbusConnectionDialog host;
   final Context ctx;

   ConfirmPromptListener(VbusConnectionDialog host, Context ctx) {
      super();
      this.host = host;
      this.ctx = ctx;
   }

   @Override
   public void onConnect(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // The selected vehicle is read from the host at click time, so a selection changed after
      // this listener was built is the one that gets used.
      this.host.connectToVehicle(this.ctx, VbusConnectionDialog.getSelectedVehicle(this.host), true);
   }

   @Override
   public void onManualConnect(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      this.host.startConnection(this.ctx, VbusConnectionDialog.getSelectedVehicle(this.host));
   }

   @Override
   public void onCancelConnect(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
   }
}
