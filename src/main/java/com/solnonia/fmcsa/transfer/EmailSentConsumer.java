/*
 * Handles the boolean result of a transfer. True sends the success broadcast and closes the
 * fragment; false reports a failure with no throwable, which is the value ErrorLogHandler yields
 * on error.
 */
package com.solnonia.fmcsa.transfer;

import io.reactivex.functions.Consumer;

final class EmailSentConsumer implements Consumer<Boolean> {
    final FmcsaTransferFragment fragment;

    EmailSentConsumer(FmcsaTransferFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void accept(Boolean emailSent) {
        if (emailSent) {
            FmcsaTransferFragment.sendSuccessBroadcastFor(fragment);
            fragment.dismiss();
            return;
        }

        FmcsaTransferFragment.notifyTransferFailure(fragment, null);
    }

}
