/*
 * Opens SignUpActivity for a result with request code 1. Because the fragment starts it, the reply
 * comes to the fragment's onActivityResult rather than the host activity's.
 */
package com.solnonia.vtlib.authentication;

import android.content.Intent;
import android.view.View;

import com.solnonia.vtlib.activities.freeregistration.SignUpActivity;

final class SignUpClickListener implements View.OnClickListener{

    SignUpClickListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        Intent intent = new Intent(fragment.getActivity(), SignUpActivity.class);
        fragment.startActivityForResult(intent, 1);
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
