/*
 * Forwards a click on the dialog's cancel button to the fragment's presenter, which decides how
 * the dialog is closed.
 */
package com.solnonia.drivertraq.dialogs.a;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CountryCycleSelectorDialogFragment fragment;

    @Override
    public final void onClick(View it) {
        // getPresenter throws if injection has not yet set the presenter.
        this.fragment.getPresenter().cancel();
    }

    CancelClickListener(CountryCycleSelectorDialogFragment fragment) {
        this.fragment = fragment;
    }
}
