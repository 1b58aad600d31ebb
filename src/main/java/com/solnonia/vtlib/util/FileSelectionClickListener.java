/*
 * Click handler that confirms the DirectoryPicker's current folder as the selection, reading the
 * folder at click time rather than when the listener was made.
 */
package com.solnonia.vtlib.util;

import android.view.View;

final class FileSelectionClickListener implements View.OnClickListener {
   final DirectoryPicker owner;

   @Override
   public final void onClick(View view) {
      DirectoryPicker.confirmSelection(this.owner, DirectoryPicker.getCurrentFolder(this.owner));
   }

   FileSelectionClickListener(DirectoryPicker owner) {
      this.owner = owner;
   }
}
