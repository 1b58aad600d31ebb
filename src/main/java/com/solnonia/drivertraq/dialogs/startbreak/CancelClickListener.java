/*
 * Forwards a cancel-button tap to the owning dialog's presenter, whose shown implementation asks
 * the dialog to dismiss itself.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
   final DutyStatusChangeDialog owner;

   @Override
   public final void onClick(View it) {
      owner.getPresenter().cancel();
   }

   CancelClickListener(DutyStatusChangeDialog owner) {
      this.owner = owner;
   }
}
