/*
 * Handles the start-break button: passes the selected spinner row id and text, plus the alarm
 * switch state, to the presenter, then dismisses the dialog.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.view.View;

final class StartBreakClickListener implements View.OnClickListener {
   final DutyStatusChangeDialog owner;

   @Override
   public final void onClick(View it) {
      owner.getPresenter().startBreak(DutyStatusChangeDialog.getSpinnerBreaks(owner).getSelectedItemId(),
              DutyStatusChangeDialog.getSpinnerBreaks(owner).getSelectedItem().toString(),
              DutyStatusChangeDialog.getAlarmSwitch(owner).isChecked());
      owner.dismiss();
   }

   StartBreakClickListener(DutyStatusChangeDialog owner) {
      this.owner = owner;
   }
}
