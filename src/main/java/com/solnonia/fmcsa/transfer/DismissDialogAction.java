/*
 * Dismisses the progress dialog that ProgressDialogConsumer stored on the fragment, allowing state
 * loss so dismissal does not fail after the fragment's state is saved.
 */
package com.solnonia.fmcsa.transfer;

import io.reactivex.functions.Action;

final class DismissDialogAction implements Action {
    final FmcsaTransferFragment fragment;

    DismissDialogAction(FmcsaTransferFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FmcsaTransferFragment.getProgressDialog(fragment).dismissAllowingStateLoss();
    }

}
