/*
 * Hosts the work order editor fragment full-screen, passing it the job site id and work order id
 * from the launching intent; each id defaults to 0 when its extra is absent.
 */
package com.solnonia.hvat.workorder;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AddOrEditWorkOrderActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long jobSiteId = getIntent().getLongExtra("jobSiteId", 0);
		long workOrderId = getIntent().getLongExtra("workOrderId", 0);
		// Recreation restores the existing fragment, so one is added only on first creation.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			WorkOrderAddOrEditFragment fragment = WorkOrderAddOrEditFragment.newInstance(jobSiteId, workOrderId);
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment);
			transaction.commit();
		}
	}
}
