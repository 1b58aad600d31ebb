/*
 * Click handler for VbusConnectionFailedActivityDialog that saves the check box state under
 * PREF_DONT_SHOW_AGAIN_KEY in the given preferences and then closes the dialog.
 */
package com.solnonia.vtlib.activities;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

final class DontShowAgainClickListener implements View.OnClickListener {

    final VbusConnectionFailedActivityDialog dialog;
    final CheckBox dontShowAgainCb;
    final SharedPreferences preferences;

    DontShowAgainClickListener(VbusConnectionFailedActivityDialog activityDialog, SharedPreferences sharedPreferences, CheckBox checkBox) {
        this.dialog = activityDialog;
        this.preferences = sharedPreferences;
        this.dontShowAgainCb = checkBox;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor settingsEdit = this.preferences.edit();
        CheckBox checkBox = this.dontShowAgainCb;
        settingsEdit.putBoolean("PREF_DONT_SHOW_AGAIN_KEY", checkBox.isChecked());
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // finishing right after does not wait for the disk write.
        settingsEdit.apply();
        this.dialog.finish();
    }
}
