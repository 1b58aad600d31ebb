/*
 * A click listener that opens the fragment's date-time picker on each click, whichever view was
 * clicked.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
  final DocumentEditFragment fragment;

  @Override
  public final void onClick(View it) {
    DocumentEditFragment.openDateTimePicker(this.fragment);
  }

  SaveClickListener(DocumentEditFragment fragment) {
    this.fragment = fragment;
  }
}
