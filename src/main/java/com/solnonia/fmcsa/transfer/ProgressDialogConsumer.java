/*
 * Creates a progress dialog with the data-transfer message and no title, stores it on the
 * fragment, then shows it through the fragment's manager. DismissDialogAction later reaches the
 * dialog through the same getProgressDialog accessor, so this must run before that action.
 */
package com.solnonia.fmcsa.transfer;

import androidx.fragment.app.FragmentManager;

import app.StringRes;
import app.dialogs.ProgressDialogFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class ProgressDialogConsumer implements Consumer<Disposable> {
    final FmcsaTransferFragment fragment;

    ProgressDialogConsumer(FmcsaTransferFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void accept(Disposable disposable) {
        String progressMessage = fragment.getAppContext().getString(StringRes.data_transfer_progress_message);
        FmcsaTransferFragment fmcsaTransferFragment = fragment;
        ProgressDialogFragment.Companion companion = ProgressDialogFragment.Companion;
        FmcsaTransferFragment.setProgressDialog(fmcsaTransferFragment, companion.newInstance(null, progressMessage, false));
        ProgressDialogFragment access = FmcsaTransferFragment.getProgressDialog(fragment);
        // requireFragmentManager throws if the fragment has no manager, so this step must run
        // while the fragment is attached.
        FragmentManager fragmentManager = fragment.requireFragmentManager();
        access.showProgress(fragmentManager);
    }

}
