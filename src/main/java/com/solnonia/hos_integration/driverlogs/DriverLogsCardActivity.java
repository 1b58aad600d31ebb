/*
 * Hosts a DriverLogCardFragment as the activity's whole content.
 */
package com.solnonia.hos_integration.driverlogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.driverlog.DriverLogCardFragment;

import com.solnonia.vtlib.util.VtActivity;

public class DriverLogsCardActivity extends VtActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Nothing is added when a fragment already fills the content, as after re-creation, or
        // when there is no user session; in that second case the screen stays empty.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null || getUserSession() == null) {
            return;
        }
        DriverLogCardFragment fragment = DriverLogCardFragment.Companion.newInstance();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(android.R.id.content, fragment);
        beginTransaction.commit();
    }
}
