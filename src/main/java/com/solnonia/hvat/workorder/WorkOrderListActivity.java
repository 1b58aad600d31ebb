/*
 * Hosts the work order list fragment, created through its companion factory with no arguments.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public final class WorkOrderListActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skipped when a restored fragment already fills android.R.id.content, which avoids a
		// duplicate list after recreation.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			WorkOrderListFragment fragment = WorkOrderListFragment.Companion.newInstance();
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment);
			transaction.commit();
		}
	}
}
