/*
 * Activity that hosts the malfunction review fragment in its content view.
 */
package com.solnonia.vtlib.services.service_malfunction;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public final class MalfunctionReviewActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when none is present, because after recreation the fragment
        // manager restores the earlier one and a second copy would stack on it.
        if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            MalfunctionReviewFragment fragment = MalfunctionReviewFragment.Companion.newInstance();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
    }

}
