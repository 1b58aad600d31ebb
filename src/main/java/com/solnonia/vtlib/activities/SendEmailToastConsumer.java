package com.solnonia.vtlib.activities;

import android.widget.Toast;

import app.StringRes;

import c.c.b.a.h_2;

import io.reactivex.functions.Consumer;

/**
 * Same as SendEmailResultConsumer. When c() holds the error text is shown, otherwise the success
 * string, as a long toast.
 */
final class SendEmailToastConsumer<T> implements Consumer<h_2<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailToastConsumer(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final void accept(h_2<SendEmailActivityDialog.ErrorMessageModel> it) {
        String message;
        if (it.c()) {
            message = it.b().getErrorMessage();
        } else {
            message = this.dialog.getString(StringRes.email_successfully_sent);
        }
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.dialog, message, 1).show();
    }
}
