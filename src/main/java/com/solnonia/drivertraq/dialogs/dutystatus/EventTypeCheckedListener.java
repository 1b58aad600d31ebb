/*
 * Treats checks in any of the dialog's four status radio groups as one choice. A real check
 * enables the save button, clears the other three groups, maps the checked id to an EventType,
 * shows either the status details or the start break panel, and refreshes the location. The
 * dialog's canSave flag is false for the whole body, so callbacks raised by clearing the other
 * groups or by the refresh return at once.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.view.View;
import android.widget.RadioGroup;

import kotlin.jvm.internal.Intrinsics;

import app.IdRes;

import com.solnonia.hos.model.impl.EventType;

/**
 * Keeps a single choice over all status radio groups and stores the chosen event type in the model.
 */
final class EventTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final DutyStatusChangeDialog dialog;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck reports -1 to this listener, and canSave is false while the body runs, so
        // such nested calls end here. Example: checking a button in group 2 clears groups 1, 3 and
        // 4, and each of those calls returns at this test.
        if (checkedId != -1 && DutyStatusChangeDialog.isCanSave(dialog)) {
            DutyStatusChangeDialog.setCanSave(dialog, false);
            // Full opacity is restored only when the button comes from the disabled state.
            if (!DutyStatusChangeDialog.getSaveBtn(dialog).isEnabled()) {
                DutyStatusChangeDialog.getSaveBtn(dialog).setAlpha(1.0f);

            }

            DutyStatusChangeDialog.getSaveBtn(dialog).setEnabled(true);

            // A group matching none of the four clears nothing but still sets the status.
            if (Intrinsics.areEqual(group, DutyStatusChangeDialog.getStatusRadioGroup1(dialog))) {
                DutyStatusChangeDialog.getStatusRadioGroup2(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup3(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup4(dialog).clearCheck();
            } else if (Intrinsics.areEqual(group, DutyStatusChangeDialog.getStatusRadioGroup2(dialog))) {
                DutyStatusChangeDialog.getStatusRadioGroup1(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup3(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup4(dialog).clearCheck();
            } else if (Intrinsics.areEqual(group, DutyStatusChangeDialog.getStatusRadioGroup3(dialog))) {
                DutyStatusChangeDialog.getStatusRadioGroup1(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup2(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup4(dialog).clearCheck();
            } else if (Intrinsics.areEqual(group, DutyStatusChangeDialog.getStatusRadioGroup4(dialog))) {
                DutyStatusChangeDialog.getStatusRadioGroup1(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup2(dialog).clearCheck();
                DutyStatusChangeDialog.getStatusRadioGroup3(dialog).clearCheck();
            }

            // Any id outside these seven, including the start break option, stores a null event
            // type.
            dialog.getModel().setEventType(checkedId == IdRes.offDutyEventCv ? EventType.OffDuty :
                    (checkedId == IdRes.sleeperEventCv ? EventType.Sleeper :
                            (checkedId == IdRes.drivingEventCv
                                    ? EventType.Driving :
                                    (checkedId == IdRes.onDutyEventCv
                                            ? EventType.OnDuty :
                                            (checkedId == IdRes.waitingAtWellEventCv
                                                    ? EventType.WaitingAtSite :
                                                    (checkedId == IdRes.personalUseCv
                                                            ? EventType.PersonalUse :
                                                            (checkedId == IdRes.yardMovesCv
                                                                    ? EventType.YardMoves
                                                                    : (EventType)null)))))));
            // Start break swaps the status details for the break panel and flags the model; any
            // other choice swaps back and clears the flag.
            if (checkedId == IdRes.startBreakCv) {
                DutyStatusChangeDialog.getStatusInfoWrapper(dialog).setVisibility(View.GONE);
                DutyStatusChangeDialog.getStartBreakWrapper(dialog).setVisibility(View.VISIBLE);
                dialog.getModel().setStartBreak(true);
            } else {
                DutyStatusChangeDialog.getStatusInfoWrapper(dialog).setVisibility(View.VISIBLE);
                DutyStatusChangeDialog.getStartBreakWrapper(dialog).setVisibility(View.GONE);
                dialog.getModel().setStartBreak(false);
            }

            // Runs while canSave is still false, so any check change it causes returns at the
            // guard.
            DutyStatusChangeDialog.refreshLocation(dialog);
            // Reopens the listener for the next user check.
            DutyStatusChangeDialog.setCanSave(dialog, true);
        }

    }

    EventTypeCheckedListener(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }
}
