/*
 * Hosts the driver document list and reuses the same fragment for fuel receipts; the
 * ARG_IS_FUEL_RECEIPT extra, false when absent, picks both the title and the fragment's mode.
 */
package com.solnonia.drivertraq.driver_documents;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.StringRes;

import com.solnonia.vtlib.util.VtActivity;

public final class DriverDocumentListActivity extends VtActivity {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      boolean isFuelReceipt = getIntent().getBooleanExtra("ARG_IS_FUEL_RECEIPT", false);
      String title;
      if (isFuelReceipt) {
         title = this.getResources().getString(StringRes.title_activity_fuel_receipt);
      } else {
         title = this.getResources().getString(StringRes.document_activity_title);
      }

      this.setTitle(title);
      // Adds the fragment only when the content container is empty, so a recreated activity keeps
      // its restored fragment instead of stacking a second one.
      if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         DriverDocumentFragment newFragment = DriverDocumentFragment.Companion.newInstance(isFuelReceipt);
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.add(android.R.id.content, newFragment);
         transaction.commit();
      }

   }
}
