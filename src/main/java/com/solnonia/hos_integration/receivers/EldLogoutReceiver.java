/*
 * Ends the ELD session. When the sticky connection status shows a connection, it stops the vehicle
 * bus service for this session and replies with success; otherwise it replies with error 5.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.event.ConnectionStatusEvent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;

import org.greenrobot.eventbus.EventBus;

public final class EldLogoutReceiver extends AbstractReceiver {
   public EldLogoutReceiver(Context context, Intent intent, IUserSession userSession) {
      super(context, intent, userSession);
   }

   @Override
   public void execute() {
      if (!this.isAuthenticated()) {
         return;
      }

      // Reads the last posted connection status rather than querying the bus.
      if (EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected()) {
         VtApplication.Companion.getInstance().getAppComponent().getVehicleBusHelper().stopVbusService(true, this.getUserSession());
         this.sendResult();
      } else {
         this.sendErrorResult(5, "Not logged in");
      }

   }
}
