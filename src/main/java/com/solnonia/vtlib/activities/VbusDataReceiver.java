package com.solnonia.vtlib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class VbusDataReceiver extends BroadcastReceiver {

    final OneMinuteConfirmOnDutyActivityDialog dialog;

    VbusDataReceiver(OneMinuteConfirmOnDutyActivityDialog activityDialog) {
        super();
        this.dialog = activityDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Close the dialog once the reported VBus data state matches the dialog's own state
        if (intent.getBooleanExtra("NO_VBUS_DATA_RECEIVED", false) == OneMinuteConfirmOnDutyActivityDialog.hasNoVbusData(this.dialog)) {
            this.dialog.finish();
        }
    }
}
