/*
 * Handles the answer to the toll-road confirmation dialog. A positive answer records a start or
 * end toll-road event with the latest vehicle bus data and the current time. It then flips the
 * toll-road flag in user prefs, copies that flag into the activity and mirrors it on the toll-road
 * checkbox. Negative and neutral answers defer to the interface's default handling.
 */
package com.solnonia.drivertraq.lock_screen;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;
import app.event.VbusDataEvent;
import app.hos.event.EndTollRoadEvent;
import app.hos.event.StartTollRoadEvent;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Listener for secondary toll road dialog events.
 */

public final class SecondaryModeDialogListener implements ConfirmationDialog.ConfirmationDialogListener {

    final LockScreenWarningActivity activity;

    SecondaryModeDialogListener(LockScreenWarningActivity activity) {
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

        // The event type comes from the state before the flip. For example, true records an
        // EndTollRoadEvent, the pref becomes false, the activity state becomes false and the
        // checkbox ends up unchecked.
        if (LockScreenWarningActivity.isTollRoadState(activity)) {
            new EndTollRoadEvent(activity.getUserSession(), vbusData, DateTime.now()).record();
        } else {
            new StartTollRoadEvent(activity.getUserSession(), vbusData, DateTime.now()).record();
        }

        activity.getUserPrefs().setTollRoad(!LockScreenWarningActivity.isTollRoadState(activity));
        LockScreenWarningActivity.setTollRoad(activity, activity.getUserPrefs().getTollRoad());
        LockScreenWarningActivity.getTollRoadCheckBox(activity).setChecked(LockScreenWarningActivity.isTollRoadState(activity));
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}
