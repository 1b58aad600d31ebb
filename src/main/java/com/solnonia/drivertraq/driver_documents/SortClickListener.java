/*
 * Toggles the document adapter's list mode on or off, refreshes the rows, asks for storage
 * permission whenever the new mode is not list mode, and then has the fragment update its layout
 * for the new mode.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;

final class SortClickListener implements View.OnClickListener {
   final DriverDocumentFragment owner;

   @Override
   public final void onClick(View it) {
      DriverDocumentFragment.getDocumentCursorAdapter(owner).setListMode(!DriverDocumentFragment.getDocumentCursorAdapter(owner).getListMode());
      DriverDocumentFragment.getDocumentCursorAdapter(owner).notifyDataSetChanged();
      if (!DriverDocumentFragment.getDocumentCursorAdapter(owner).getListMode()) {
         DriverDocumentFragment.requestStoragePermissionFrom(owner);
      }

      DriverDocumentFragment.updateLayoutFrom(owner);
   }

   SortClickListener(DriverDocumentFragment owner) {
      this.owner = owner;
   }
}
