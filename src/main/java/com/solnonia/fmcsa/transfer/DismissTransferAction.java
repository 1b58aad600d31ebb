/*
 * Closes the transfer fragment's progress dialog, allowing state loss, which is the dialog that
 * TransferProgressConsumer stores and shows.
 */
package com.solnonia.fmcsa.transfer;

import io.reactivex.functions.Action;

final class DismissTransferAction implements Action {

    final FmcsaTransferFragment fragment;

    @Override
    public final void run() {
        FmcsaTransferFragment.getProgressDialog(this.fragment).dismissAllowingStateLoss();
    }

    DismissTransferAction(FmcsaTransferFragment fmcsaTransferFragment) {
        this.fragment = fmcsaTransferFragment;
    }
}
