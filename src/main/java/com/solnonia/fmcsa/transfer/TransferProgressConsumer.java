/*
 * Creates and shows the transfer fragment's progress dialog when a subscription starts. Each time,
 * a new ProgressDialogFragment with the data transfer progress message is built and stored on the
 * fragment, then read back and shown. DismissTransferAction dismisses whatever dialog the fragment
 * holds, so it closes this one.
 */
package com.solnonia.fmcsa.transfer;

import androidx.fragment.app.FragmentManager;

import app.StringRes;
import app.dialogs.ProgressDialogFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class TransferProgressConsumer implements Consumer<Disposable> {

    final FmcsaTransferFragment fragment;

    @Override
    public final void accept(Disposable disposable) {
        String progressMessage = this.fragment.getAppContext().getString(StringRes.data_transfer_progress_message);
        FmcsaTransferFragment fmcsaTransferFragment = this.fragment;
        ProgressDialogFragment.Companion companion = ProgressDialogFragment.Companion;
        Intrinsics.checkExpressionValueIsNotNull(progressMessage, "progressMessage");
        FmcsaTransferFragment.setProgressDialog(fmcsaTransferFragment, companion.newInstance(null, progressMessage, false));
        ProgressDialogFragment progressDialog = FmcsaTransferFragment.getProgressDialog(this.fragment);
        // requireFragmentManager throws if the fragment has no fragment manager, so this consumer
        // must run while the fragment is attached.
        FragmentManager requireFragmentManager = this.fragment.requireFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "requireFragmentManager()");
        progressDialog.showProgress(requireFragmentManager);
    }

    TransferProgressConsumer(FmcsaTransferFragment fmcsaTransferFragment) {
        this.fragment = fmcsaTransferFragment;
    }
}
