/*
 * Broadcast receiver held by the personal-use warning dialog. On any broadcast it clears personal
 * use with the latest sticky vehicle-bus data and the current time, then closes the dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.VbusDataEvent;
import app.eld.history.ClearPersonalUseEvent;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class ClearPersonalUseReceiver extends BroadcastReceiver {
   final PersonalUseWarningActivityDialog dialog;

   ClearPersonalUseReceiver(PersonalUseWarningActivityDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Once the activity is finishing this does nothing, so a later broadcast cannot run the
      // clear event a second time.
      if (!this.dialog.isFinishing()) {
         VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
         IUserSession session = PersonalUseWarningActivityDialog.getUserSession(this.dialog);
         DateTime now = DateTime.now();
         new ClearPersonalUseEvent(session, vbusData, now, "").execute();
         this.dialog.finish();
      }

   }
}
