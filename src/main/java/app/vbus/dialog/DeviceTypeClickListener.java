/*
 * Turns a click in the brand list into a device selection. The clicked position indexes the stored
 * list, whose entries must be names of VbusDeviceType constants, and the matching constant is
 * stored on the owning dialog.
 */
package app.vbus.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;

import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import kotlin.jvm.internal.Intrinsics;

final class DeviceTypeClickListener implements DialogInterface.OnClickListener {
   final VbusBrandSelectDialog owner;
   final ArrayList values;

   DeviceTypeClickListener(VbusBrandSelectDialog owner, ArrayList values) {
      this.owner = owner;
      this.values = values;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      VbusBrandSelectDialog owner = this.owner;
      // A position outside the list throws IndexOutOfBoundsException, and a null entry fails the
      // check on the next line.
      Object value = this.values.get(which);
      Intrinsics.checkExpressionValueIsNotNull(value, "values[which]");
      // valueOf throws IllegalArgumentException if the string names no constant.
      VbusBrandSelectDialog.setSelectedDevice(owner, VbusDeviceType.valueOf((String)value));
   }
}
