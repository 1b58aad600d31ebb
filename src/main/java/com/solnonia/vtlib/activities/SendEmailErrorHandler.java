/*
 * RxJava error mapper for the send-email flow: it logs the throwable, reports it to Crashlytics
 * wrapped in VtReportErrorException, and returns a present ErrorMessageModel with a fixed message,
 * so a failure arrives in the same Optional shape that SendEmailTask returns for a missing PDF.
 */
package com.solnonia.vtlib.activities;

import android.util.Log;

import com.google.common.base.Optional;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;

import io.reactivex.functions.Function;

final class SendEmailErrorHandler<T, R> implements Function<Throwable, Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailErrorHandler(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final Optional<SendEmailActivityDialog.ErrorMessageModel> apply(Throwable it) {
        Log.e(this.dialog.getTag(), "Unknown error has occurred sending email", it);
        Crashlytics.logException(new VtReportErrorException(this.dialog.getTag() + ":  Unknown error has occurred sending email", it));
        return Optional.of(new SendEmailActivityDialog.ErrorMessageModel("Unknown error has occurred sending email"));
    }
}
