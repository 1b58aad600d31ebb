package com.solnonia.vtlib.activities;

import android.widget.Toast;

import app.StringRes;

import com.google.common.base.Optional;

import io.reactivex.functions.Consumer;

/**
 * Shows the outcome as a long toast: the error model's message when isPresent() holds, otherwise the
 * success string.
 */
final class SendEmailResultConsumer<T> implements Consumer<Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailResultConsumer(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final void accept(Optional<SendEmailActivityDialog.ErrorMessageModel> it) {
        String message;
        if (it.isPresent()) {
            message = it.get().getErrorMessage();
        } else {
            message = this.dialog.getString(StringRes.email_successfully_sent);
        }
        Toast.makeText(this.dialog, message, Toast.LENGTH_LONG).show();
    }
}
