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
   final PersonalUseWarningActivityDialog this$0;

   ClearPersonalUseReceiver(PersonalUseWarningActivityDialog dialog) {
      super();
      this.this$0 = dialog;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Does nothing once the activity is finishing. Otherwise it clears personal use at the
      // current time and closes.
      if (!this.this$0.isFinishing()) {
         // Needs a sticky VbusDataEvent already posted; getStickyEvent returns null when there is
         // none.
         VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
         IUserSession session = PersonalUseWarningActivityDialog.getUserSession(this.this$0);
         DateTime now = DateTime.now();
         new ClearPersonalUseEvent(session, vbusData, now, "").execute();
         this.this$0.finish();
      }

   }
}
