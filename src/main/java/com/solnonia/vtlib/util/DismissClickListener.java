/*
 * Click handler that passes the DirectoryPicker's dialog to the picker's listener, if one is set,
 * and then dismisses the picker.
 */
package com.solnonia.vtlib.util;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
   final DirectoryPicker owner;

   @Override
   public final void onClick(View view) {
      DirectoryPicker.PickListener listener = DirectoryPicker.getListener(this.owner);
      if(listener != null) {
         Dialog dialog = this.owner.getDialog();
         listener.onDismissed(dialog);
      }

      // Dismissal happens even when no listener is set.
      this.owner.dismiss();
   }

   DismissClickListener(DirectoryPicker owner) {
      this.owner = owner;
   }
}
