/*
 * Validates the comma-separated recipients typed into the send-email dialog and, when they pass,
 * starts either the log email or the DVIR email and closes the dialog with a toast. On a failure
 * it sets an error on the address field, focuses that field and leaves the dialog open.
 */
package com.solnonia.vtlib.activities;

import android.view.View;
import android.widget.Toast;

import app.StringRes;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

final class SendEmailClickListener implements View.OnClickListener {

    final SendEmailActivityDialog dialog;

    SendEmailClickListener(SendEmailActivityDialog activityDialog) {
        this.dialog = activityDialog;
    }

    @Override
    public final void onClick(View v) {
        Iterable<String> addresses = StringsKt.split(this.dialog.getEmailAddressEt().getText().toString(), new String[]{","}, false, 0);
        List<String> toAddresses = new ArrayList<>();
        for (String address : addresses) {
            if (!StringsKt.isBlank(address)) {
                toAddresses.add(address);
            }
        }
        if (toAddresses.isEmpty()) {
            this.dialog.getEmailAddressEt().setError(this.dialog.getString(StringRes.error_empty_recipient));
            this.dialog.getEmailAddressEt().requestFocus();
            return;
        }
        // First recipient that is not a valid e-mail address, if any
        String invalidPerson = null;
        for (String address : toAddresses) {
            if (!this.dialog.getEmailUtil().isValidEmail(address)) {
                invalidPerson = address;
                break;
            }
        }
        if (invalidPerson != null) {
            this.dialog.getEmailAddressEt().setError(this.dialog.getString(StringRes.error_invalid_recipient));
            this.dialog.getEmailAddressEt().requestFocus();
            return;
        }
        // A non-empty driver daily id array selects the log email; an empty one falls back to the
        // DVIR email.
        if (!(this.dialog.getDriverDailyIds().length == 0)) {
            this.dialog.sendLogEmail();
        } else {
            this.dialog.sendDvirEmail();
        }
        Toast.makeText(this.dialog, this.dialog.getString(StringRes.send_email_message), Toast.LENGTH_LONG).show();
        this.dialog.finish();
    }
}
