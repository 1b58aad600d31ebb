/*
 * Click handler that saves Canadian French as the app language in the fragment's device
 * preferences, then recreates the host activity so its views reload in it.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

import com.solnonia.vtlib.model.impl.VtLanguage;

final class FrenchClickListener implements View.OnClickListener {
    FrenchClickListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.getDevicePrefs().setAppVtLanguage(VtLanguage.CANADA_FRENCH);
        fragment.requireActivity().recreate();
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
