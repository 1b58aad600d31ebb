/*
 * Same mapping as SendEmailErrorHandler: it logs the throwable, reports it to Crashlytics as a
 * VtReportErrorException, and hands back a present ErrorMessageModel carrying a fixed message.
 * Only the report text differs, with one space after the tag instead of two.
 */
package com.solnonia.vtlib.activities;

import android.util.Log;

import com.google.common.base.Optional;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;

import io.reactivex.functions.Function;

final class SendEmailFallbackErrorHandler<T, R> implements Function<Throwable, Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailFallbackErrorHandler(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final Optional<SendEmailActivityDialog.ErrorMessageModel> apply(Throwable it) {
        Log.e(this.dialog.getTag(), "Unknown error has occurred sending email", it);
        Crashlytics.logException(new VtReportErrorException(this.dialog.getTag() + ": Unknown error has occurred sending email", it));
        return Optional.of(new SendEmailActivityDialog.ErrorMessageModel("Unknown error has occurred sending email"));
    }
}
