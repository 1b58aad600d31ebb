/*
 * Hosts EquipmentFragment as the whole content view and treats the toolbar home button as a back
 * press.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public final class EquipmentActivity extends VtActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // After recreation the fragment manager restores the fragment already in android.R.id.content,
    // so a new one is added only when that slot is empty; otherwise a second copy would be stacked
    // on top.
    if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      EquipmentFragment equipmentFragment = EquipmentFragment.Companion.newInstance();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, equipmentFragment);
      transaction.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch(item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }
}
