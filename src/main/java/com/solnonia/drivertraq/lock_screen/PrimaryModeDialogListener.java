/*
 * Handles the answer to the on/off-road confirmation dialog. A positive answer records a road
 * event with the latest vehicle bus data and the current time. It then flips the on-road flag in
 * user prefs, copies that flag into the activity and mirrors it on the off-road checkbox. Negative
 * and neutral answers defer to the interface's default handling.
 */
package com.solnonia.drivertraq.lock_screen;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;
import app.event.VbusDataEvent;
import app.hos.event.OffRoadEvent;
import app.hos.event.OnRoadEvent;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Listener for primary on/off road dialog events.
 */

public final class PrimaryModeDialogListener implements ConfirmationDialog.ConfirmationDialogListener {
    final LockScreenWarningActivity activity;

    PrimaryModeDialogListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");

        // Needs a sticky VbusDataEvent to have been posted; EventBus returns null when none
        // exists, and getVbusData would then throw.
        VbusData vbusData = EventBus.getDefault()
                .getStickyEvent(VbusDataEvent.class)
                .getVbusData();

        // The event type comes from the state before the flip. For example, false records an
        // OffRoadEvent, the pref becomes true, the activity state becomes true and the checkbox
        // ends up checked.
        if (LockScreenWarningActivity.isOnRoadState(activity)) {
            new OnRoadEvent(activity.getUserSession(), vbusData, DateTime.now()).record();
        } else {
            new OffRoadEvent(activity.getUserSession(), vbusData, DateTime.now()).record();
        }

        activity.getUserPrefs().setOnRoad(!LockScreenWarningActivity.isOnRoadState(activity));
        LockScreenWarningActivity.setOnRoad(activity, activity.getUserPrefs().getOnRoad());
        LockScreenWarningActivity.getOffRoadCheckBox(activity).setChecked(LockScreenWarningActivity.isOnRoadState(activity));
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}
