/*
 * Handles the brand selection dialog. Next connects the host to the chosen device type, and Back
 * returns to the host's connect confirmation dialog, so the user can step between the two prompts.
 */
package app.vbus.dialog;

import android.content.Context;

import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import kotlin.jvm.internal.Intrinsics;

public final class BrandedDeviceListener implements VbusBrandSelectDialog.VbusBrandSelectDialogListener {
   final VbusConnectionDialog host;
   final Context ctx;

   BrandedDeviceListener(VbusConnectionDialog host, Context ctx) {
      super();
      this.host = host;
      this.ctx = ctx;
   }

   @Override
   public void onNext(androidx.fragment.app.DialogFragment dialog, VbusDeviceType selectedBrandedDevice) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // Both arguments are checked before anything reaches the host; a null device type fails here
      // with an exception naming the parameter.
      Intrinsics.checkParameterIsNotNull(selectedBrandedDevice, "selectedBrandedDevice");
      // mask 4: the boolean argument takes its default
      VbusConnectionDialog.connectToDevice$default(this.host, this.ctx, selectedBrandedDevice, false, 4, null);
   }

   @Override
   public void onBack(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      this.host.showConfirmConnectDialog(this.ctx);
   }
}
