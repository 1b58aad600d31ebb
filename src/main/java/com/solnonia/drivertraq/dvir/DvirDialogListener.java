/*
 * Handles the confirmation dialog that opens a DVIR inspection. On confirm it records duty events
 * using the latest vehicle bus data and then starts the inspection. Negative and neutral fall back
 * to the interface defaults.
 */
package com.solnonia.drivertraq.dvir;

import app.event.VbusDataEvent;
import app.eld.history.ClearPersonalUseEvent;
import app.eld.history.OnDutyEvent;
import app.dialogs.ConfirmationDialog.ConfirmationDialogListener;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class DvirDialogListener implements ConfirmationDialogListener {
    final Dvir dvir;
    final SelectDvirFormFragment fragment;
    final boolean clearPersonalUse;

    DvirDialogListener(SelectDvirFormFragment fragment, boolean clearPersonalUse, Dvir dvir) {
        this.fragment = fragment;
        this.clearPersonalUse = clearPersonalUse;
        this.dvir = dvir;
    }

    @Override
    public void onNegative(androidx.fragment.app.DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    @Override
    public void onPositive(androidx.fragment.app.DialogFragment dialog) {
        // A sticky VbusDataEvent must already be posted, because the lookup result is used without
        // a null check. Both events below share this same data.
        VbusData vbusData = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // When requested, the personal-use clear is recorded before the on-duty event, and each
        // event reads the clock on its own.
        if (this.clearPersonalUse) {
            IUserSession userSession = this.fragment.getUserSession();
            DateTime now = DateTime.now();
            new ClearPersonalUseEvent(userSession, vbusData, now, "").record();
        }
        IUserSession userSession2 = this.fragment.getUserSession();
        DateTime now2 = DateTime.now();
        new OnDutyEvent(userSession2, vbusData, now2).record();
        // The inspection starts only after both events are recorded.
        SelectDvirFormFragment.startDvirInspection(this.fragment, this.dvir);
    }

    @Override
    public void onNeutral(androidx.fragment.app.DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}
