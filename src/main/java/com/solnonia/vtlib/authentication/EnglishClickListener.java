/*
 * Click handler that saves English as the app language in the fragment's device preferences, then
 * recreates the host activity so its views reload in that language.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

import com.solnonia.vtlib.model.impl.VtLanguage;

final class EnglishClickListener implements View.OnClickListener  {
    EnglishClickListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.getDevicePrefs().setAppVtLanguage(VtLanguage.ENGLISH);
        fragment.requireActivity().recreate();
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
