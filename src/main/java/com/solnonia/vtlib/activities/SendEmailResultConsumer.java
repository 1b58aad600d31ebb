package com.solnonia.vtlib.activities;

import android.widget.Toast;

import app.StringRes;

import c.c.b.a.h_2;

import io.reactivex.functions.Consumer;

/**
 * Shows the outcome as a long toast: the error model's message when c() holds, otherwise the
 * success string.
 */
final class SendEmailResultConsumer<T> implements Consumer<h_2<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailResultConsumer(SendEmailActivityDialog sendEmailActivityDialog) {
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
