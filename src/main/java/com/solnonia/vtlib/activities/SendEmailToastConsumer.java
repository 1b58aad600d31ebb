package com.solnonia.vtlib.activities;

import android.widget.Toast;

import app.StringRes;

import com.google.common.base.Optional;

import io.reactivex.functions.Consumer;

/**
 * Same as SendEmailResultConsumer. When isPresent() holds the error text is shown, otherwise the success
 * string, as a long toast.
 */
final class SendEmailToastConsumer<T> implements Consumer<Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailToastConsumer(SendEmailActivityDialog sendEmailActivityDialog) {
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
