/*
 * Shared click handler that dismisses whatever dialog it is attached to and ignores which button
 * was pressed; it holds no state, so one INSTANCE serves every dialog.
 */
package com.solnonia.vtlib.vbus.utils;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
   public static final DismissListener INSTANCE = new DismissListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
   }
}
