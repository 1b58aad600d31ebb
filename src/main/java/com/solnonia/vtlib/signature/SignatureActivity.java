/*
 * Hosts a SignatureFragment as this activity's whole content view.
 */
package com.solnonia.vtlib.signature;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public final class SignatureActivity extends VtActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Adds the fragment only when the content container is empty, so a recreated activity
        // whose fragment manager restored the fragment does not stack a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            SignatureFragment newInstance = SignatureFragment.INSTANCE.newInstance();
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(android.R.id.content, newInstance);
            beginTransaction.commit();
        }
    }
}
