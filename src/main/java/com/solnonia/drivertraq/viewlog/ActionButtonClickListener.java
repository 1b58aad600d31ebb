/*
 * Handles the floating action buttons and related buttons of the log view. Each accepted click
 * looks up the daily log for the fragment's edit date. A locked day only opens the uncertify
 * dialog. An open day collapses the record grid and then opens the duty change, create duty,
 * remark or exception dialog, chosen by the clicked view's id.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

import app.meltaza.ClickDebouncer;
import app.IdRes;
import app.StringRes;

import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog;
import com.solnonia.drivertraq.dialogs.ExceptionDialog;
import com.solnonia.hos.model.IDriverDaily;

final class ActionButtonClickListener implements View.OnClickListener {
    final ViewLogFragment fragment;

    ActionButtonClickListener(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
    }

    @Override
    public final void onClick(View view) {
        // Clicks that ClickDebouncer flags as rapid are ignored entirely.
        if (!ClickDebouncer.INSTANCE.isRapidClick()) {
            IDriverDaily daily = this.fragment.getHosAlg().getDaily(ViewLogFragment.getEditDate(this.fragment));
            if (daily.isLocked()) {
                ViewLogFragment.showUncertifyDialog(this.fragment);
                return;
            }
            // The grid is collapsed only on the unlocked path and before any dialog opens; an id
            // that matches no branch below just collapses it.
            ViewLogFragment.getRecordGrid(this.fragment).setExpanded(false);
            int id = view.getId();
            if (id == IdRes.fabChangeCurrentDutyButton) {
                ViewLogFragment.showDutyChangeDialog(this.fragment);
            } else if (id == IdRes.fabCreateDutyButton || id == IdRes.newEventBt) {
                // Two ids share this branch; when the user prefs forbid editing, the history
                // change dialog is shown in place of duty creation.
                if (this.fragment.getUserPrefs().isEditAllowed()) {
                    ViewLogFragment.showCreateDutyDialog(this.fragment, daily);
                } else {
                    ViewLogFragment.showHistoryChangeDialog(this.fragment);
                }
            } else if (id == IdRes.fabRemarkButton) {
                DriverOptionRemarkDialog.Companion.newInstance(ViewLogFragment.getEditDate(this.fragment)).show(this.fragment.requireFragmentManager(), null);
            } else if (id == IdRes.fabExceptionButton || id == IdRes.launchExceptionsDialogBtn) {
                ExceptionDialog.Companion companion = ExceptionDialog.Companion;
                String string = this.fragment.getString(StringRes.add_exception);
                ExceptionDialog newInstance = companion.newInstance(string, ViewLogFragment.getEditDate(this.fragment));
                // The target fragment and its edit-saved request code tie the exception dialog's
                // result to the fragment.
                newInstance.setTargetFragment(this.fragment, ViewLogFragment.getEditSavedRequestCode(this.fragment));
                newInstance.show(this.fragment.requireFragmentManager(), "AddException");
            }
        }
    }
}
