/*
 * Activity that hosts HosDashboardIntegrationFragment as its whole content.
 */
package com.solnonia.hos_integration.dashboard;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public class HosDashboardIntegrationActivity extends VtActivity {

    public HosDashboardIntegrationActivity() {}

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Adds the fragment only when none is attached under view id 16908290. On recreation the
        // fragment manager restores the earlier fragment, and adding again would stack a second
        // copy.
        if (this.getSupportFragmentManager().findFragmentById(16908290) == null) {
            HosDashboardIntegrationFragment fragment = HosDashboardIntegrationFragment.newInstance();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(16908290, fragment);
            transaction.commit();
        }
    }
}
