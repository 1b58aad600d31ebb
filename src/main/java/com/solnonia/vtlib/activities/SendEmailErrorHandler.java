package com.solnonia.vtlib.activities;

import android.util.Log;

import c.c.b.a.h_2;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;

import io.reactivex.functions.Function;

/**
 * Turns any failure of the send into an error model with a fixed message. It logs the throwable
 * and reports it to Crashlytics first.
 */
final class SendEmailErrorHandler<T, R> implements Function<Throwable, h_2<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailErrorHandler(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final h_2<SendEmailActivityDialog.ErrorMessageModel> apply(Throwable it) {
        Log.e(this.dialog.getTag(), "Unknown error has occurred sending email", it);
        Crashlytics.logException(new VtReportErrorException(this.dialog.getTag() + ":  Unknown error has occurred sending email", it));
        // The user sees this generic text, never the throwable's own message.
        return h_2.b(new SendEmailActivityDialog.ErrorMessageModel("Unknown error has occurred sending email"));
    }
}
