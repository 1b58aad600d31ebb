/*
 * Hosts a DriverOptionsFragment, created through its companion factory, in the activity's content
 * view.
 */
package com.solnonia.drivertraq.driver_options;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public final class DriverOptionActivity extends VtActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is added only when the container is empty, so a recreated activity keeps the
    // fragment it restored instead of adding a duplicate.
    if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      DriverOptionsFragment options = DriverOptionsFragment.Companion.newInstance();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, options);
      transaction.commit();
    }

  }
}
