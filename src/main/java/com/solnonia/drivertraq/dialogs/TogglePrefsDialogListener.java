/*
 * Handles the positive answer of the toll-road confirmation. It records an end event if the
 * owner's flag says a toll road is active, and a start event if not, each with the session, the
 * vehicle bus data and the current time. It then flips the stored preference and syncs the owner's
 * flag and checkbox to it. Negative and neutral answers use the interface defaults.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.event.VbusDataEvent;
import app.hos.event.EndTollRoadEvent;
import app.hos.event.StartTollRoadEvent;
import app.dialogs.ConfirmationDialog.ConfirmationDialogListener;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class TogglePrefsDialogListener implements ConfirmationDialogListener {
    final TollRoadPrefsDialog owner;

    @Override
    public void onNegative(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    TogglePrefsDialogListener(TollRoadPrefsDialog tollRoadPrefsDialog) {
        this.owner = tollRoadPrefsDialog;
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        // The bus data is the last sticky VbusDataEvent posted on the default EventBus, not a
        // fresh reading.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        if (TollRoadPrefsDialog.isTollRoad(this.owner)) {
            IUserSession userSession = this.owner.getUserSession();
            DateTime now = DateTime.now();
            new EndTollRoadEvent(userSession, vbusData, now).record();
        } else {
            IUserSession userSession2 = this.owner.getUserSession();
            DateTime now2 = DateTime.now();
            new StartTollRoadEvent(userSession2, vbusData, now2).record();
        }
        // The new value is the negation of the owner's cached flag, taken before the flag is
        // updated.
        this.owner.getUserPrefs().setTollRoadActive(!TollRoadPrefsDialog.isTollRoad(this.owner));
        TollRoadPrefsDialog tollRoadPrefsDialog = this.owner;
        // The flag is read back from the preferences so the checkbox shows what was stored.
        // Example: cached true leads to pref false, flag false and an unchecked box.
        TollRoadPrefsDialog.setTollRoad(tollRoadPrefsDialog, tollRoadPrefsDialog.getUserPrefs().isTollRoadActive());
        TollRoadPrefsDialog.getCbTollRoad(this.owner).setChecked(TollRoadPrefsDialog.isTollRoad(this.owner));
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}
