/*
 * Runs when a history row in the edit-log list is confirmed for editing. It first shows or hides
 * the waiting-at-well option from the exception checks for the row's daily. It then looks up the
 * daily for the record's start date. If that day is locked, it asks to uncertify the day with a
 * previous-day message; otherwise it applies the edit for the record through the fragment.
 */
package com.solnonia.drivertraq.viewlog;

import android.os.Bundle;
import android.view.View;

import app.meltaza.ClickDebouncer;
import hos.rules.exemptions.HosExceptionChecks;
import app.StringRes;

import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;

import org.joda.time.LocalDate;

final class ConfirmUncertifyClickListener implements View.OnClickListener {
    final ViewLogFragment.EditLogExpandableAdapter rowHolder;
    final IDriverHistory history;
    final IDriverDaily daily;

    ConfirmUncertifyClickListener(ViewLogFragment.EditLogExpandableAdapter editLogExpandableAdapter, IDriverHistory iDriverHistory, IDriverDaily iDriverDaily) {
        this.rowHolder = editLogExpandableAdapter;
        this.history = iDriverHistory;
        this.daily = iDriverDaily;
    }

    @Override
    public final void onClick(View view) {
        if (!ClickDebouncer.INSTANCE.isRapidClick()) {
            LocalDate localDate = this.history.getStartTime().toLocalDate();
            // This daily is found from the record's start date and can differ from the daily
            // passed to the constructor, which serves only the exception checks.
            IDriverDaily daily = this.rowHolder.fragment.getHosAlg().getDaily(localDate);
            HosExceptionChecks hosExceptionChecks = new HosExceptionChecks(this.daily, ViewLogFragment.getAccountProperties(this.rowHolder.fragment));
            // The waiting-at-well option is VISIBLE only under the oil-field cycle exception,
            // and GONE otherwise.
            ViewLogFragment.getWaitingAtWellRb(this.rowHolder.fragment).setVisibility(hosExceptionChecks.isOilFieldCycleException() ? View.VISIBLE : View.GONE);
            if (daily.isLocked()) {
                Bundle bundle = new Bundle();
                // The dialog's text is passed in the bundle under the key message.
                bundle.putString("message", this.rowHolder.fragment.getResources().getString(StringRes.uncertify_log_message_previous_day));
                UncertifyLogDialog.Companion.newInstance(localDate, bundle).show(this.rowHolder.fragment.requireFragmentManager(), "ConfirmUncertifyDialog");
                return;
            }
            ViewLogFragment.applyEditForHistory(this.rowHolder.fragment, this.history);
        }
    }
}
