/*
 * Click handler that saves Mexican Spanish as the app language in the fragment's device
 * preferences, then recreates the host activity so its views reload in that language.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

import com.solnonia.vtlib.model.impl.VtLanguage;

final class SpanishClickListener implements View.OnClickListener {
    SpanishClickListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.getDevicePrefs().setAppVtLanguage(VtLanguage.MEXICO_SPANISH);
        fragment.requireActivity().recreate();
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
