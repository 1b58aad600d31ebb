/*
 * Click handler that only shows the fragment's uncertify dialog, whatever view it is attached to.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    final DvirBaseFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.showUncertifyDialog();
    }

    SubmitClickListener(DvirBaseFragment dvirFragment) {
        super();
        this.fragment = dvirFragment;
    }
}
