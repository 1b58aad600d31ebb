/*
 * Reacts to a choice in the document-type spinner. It stores the document type at the chosen
 * position of the fragment's document-type list, then asks the fragment to refresh which fields
 * are visible.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentTypeSelectedListener implements OnItemSelectedCompat {
  final DocumentEditFragment fragment;

  DocumentTypeSelectedListener(DocumentEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // The spinner position indexes the fragment's list directly, so the list and the spinner items
    // must stay in the same order and length.
    DocumentEditFragment.setSelectedDocumentType(this.fragment, (DocumentType) DocumentEditFragment.getDocumentTypes(this.fragment).get(position));
    // The type is stored before the refresh runs, because the refresh must see the new type.
    DocumentEditFragment.refreshFieldVisibilityFor(this.fragment);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // Nothing-selected leaves the stored type unchanged and falls back to the interface default.
    OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
  }
}
