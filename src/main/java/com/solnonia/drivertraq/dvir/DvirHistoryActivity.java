/*
 * Hosts the DVIR history fragment in the activity's content area.
 */
package com.solnonia.drivertraq.dvir;

import android.os.Bundle;

import com.solnonia.vtlib.util.BaseActivity;

public final class DvirHistoryActivity extends BaseActivity {

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on first creation and two copies never stack.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            DvirHistoryFragment fragment = DvirHistoryFragment.Companion.create();
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

            trans.add(android.R.id.content, fragment);

            trans.commit();
        }
    }
}
