/*
 * Hosts the help and support screen: on create it reads the help page URL from the launching
 * intent and adds a HelpAndSupportFragment for that URL to the content container.
 */
package com.solnonia.drivertraq.user_help;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.BaseActivity;

public final class UserHelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Skipped when a fragment is already in the container, as after recreation, so the screen
        // is not added twice.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            HelpAndSupportFragment.Companion companion = HelpAndSupportFragment.Companion;
            // If the extra is missing this yields null, which is passed on unchanged to
            // newInstance.
            String stringExtra = getIntent().getStringExtra(HelpAndSupportFragment.Companion.getHelpPageUrlArgKey());
            HelpAndSupportFragment newInstance = companion.newInstance(stringExtra);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, newInstance);
            transaction.commit();
        }
    }
}
