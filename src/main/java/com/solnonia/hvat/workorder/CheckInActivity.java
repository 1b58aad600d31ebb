/*
 * Shows the check-in fragment for the work order whose id comes from the launching intent, or 0
 * when the extra is missing.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class CheckInActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long workOrderId = getIntent().getLongExtra("workOrderId", 0);
		// A restored fragment already fills android.R.id.content after recreation, so adding
		// another would duplicate it.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			WorkOrderCheckInFragment fragment = WorkOrderCheckInFragment.newInstance(workOrderId);
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment);
			transaction.commit();
		}
	}
}
