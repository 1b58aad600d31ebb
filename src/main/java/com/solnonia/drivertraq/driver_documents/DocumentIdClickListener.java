/*
 * Click handler bound to one document row that reports a delete by passing only the document's id
 * to the adapter's action listener, fetched at click time; without a listener the tap is ignored.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;

import com.solnonia.vtlib.model.impl.DriverDailyDocument;

final class DocumentIdClickListener implements View.OnClickListener {
   final DriverDocumentCursorAdapter owner;
   final DriverDailyDocument document;

   @Override
   public final void onClick(View it) {
      DriverDocumentCursorAdapter.DocumentActionListener listener = DriverDocumentCursorAdapter.getListener(owner);
      if (listener != null) {
         listener.onDocumentDeleted(document.getId());
      }

   }

   DocumentIdClickListener(DriverDocumentCursorAdapter owner, DriverDailyDocument document) {
      this.owner = owner;
      this.document = document;
   }
}
