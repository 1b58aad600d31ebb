/*
 * Maps the three confirmation buttons to host actions. Neutral starts a connection for the host's
 * selected vehicle, negative keeps the interface's default handling, and positive resets the
 * target device.
 */
package app.vbus.dialog;

import android.content.Context;

import app.dialogs.ConfirmationDialog;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectPromptListener implements ConfirmationDialog.ConfirmationDialogListener {
   final VbusConnectionDialog host;
   final Context ctx;

   ConnectPromptListener(VbusConnectionDialog host, Context ctx) {
      super();
      this.host = host;
      this.ctx = ctx;
   }

   @Override
   public void onNeutral(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      this.host.startConnection(this.ctx, VbusConnectionDialog.getSelectedVehicle(this.host));
   }

   @Override
   public void onNegative(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
   }

   @Override
   public void onPositive(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // Mask 3 sets the bits for the first two parameters, so both take their declared defaults
      // and the passed nulls are not used; the trailing null is ignored.
      VbusConnectionDialog.setTargetDevice$default(this.host, null, null, 3, null);
   }
}
