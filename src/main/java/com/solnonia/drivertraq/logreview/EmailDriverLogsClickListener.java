/*
 * Starts emailing the driver's logs from the roadside start screen. A click first checks the
 * fragment's review days. With none, it shows an error alert and stops. Otherwise it builds a
 * warning that quotes the day count and shows a Proceed/Cancel confirmation, targeted back at the
 * fragment with request code 0.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ConfirmationDialog;

import java.util.Arrays;

final class EmailDriverLogsClickListener implements View.OnClickListener {
    final RoadsideInspectionStartFragment fragment;

    EmailDriverLogsClickListener(RoadsideInspectionStartFragment roadsideInspectionStartFragment) {
        this.fragment = roadsideInspectionStartFragment;
    }

    @Override
    public final void onClick(View view) {
        // With an empty review-day list, an alert built from the no-certified-logs strings is
        // shown instead of the confirmation, and nothing else happens.
        if (RoadsideInspectionStartFragment.getReviewDays(this.fragment).isEmpty()) {
            AlertDialogFragment.Companion.newInstance(this.fragment.getString(StringRes.error_no_certified_logs_title), this.fragment.getString(StringRes.error_no_certified_logs_message), null, null).show(this.fragment.getFragmentManager(), this.fragment.getTag());
            return;
        }
        String messageFormat = this.fragment.getString(StringRes.warning_email_driver_logs_message);
        // The day count is the only format argument, so with 7 review days the message text
        // receives 7.
        Object[] objArr = {Integer.valueOf(RoadsideInspectionStartFragment.getReviewDays(this.fragment).size())};
        String format = String.format(messageFormat, Arrays.copyOf(objArr, objArr.length));
        ConfirmationDialog.Factory companion = ConfirmationDialog.Companion;
        String title = this.fragment.getString(StringRes.warning_email_driver_logs_title);
        // mask 16 leaves the fifth argument at its default value
        ConfirmationDialog newInstance = ConfirmationDialog.Factory.newInstance(title, format, this.fragment.getString(StringRes.proceed), this.fragment.getString(StringRes.cancel), (android.os.Bundle) null);
        // Request code 0 tags this confirmation's result for the target fragment.
        newInstance.setTargetFragment(this.fragment, 0);
        newInstance.show(this.fragment.requireFragmentManager(), this.fragment.getTag());
    }
}
