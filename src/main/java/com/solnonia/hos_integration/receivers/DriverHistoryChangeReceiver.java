/*
 * Records a driver history event described by the request's HOS_EVENT_* extras, pairing it with
 * the sticky vehicle bus data on the event bus. It saves the event and replies with success, or
 * with error code 40 on any exception.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.event.VbusDataEvent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos_integration.events.HosIntegrationEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.EnumParser;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class DriverHistoryChangeReceiver extends AbstractReceiver {
   public DriverHistoryChangeReceiver(Context context, Intent intent, IUserSession userSession) {
      super(context, intent, userSession);
   }

   @Override
   public void execute() {
      if (!this.isAuthenticated()) {
         return;
      }

      String eventTypeName = this.getIntent().getStringExtra("HOS_EVENT_TYPE");
      String eventTimeText = this.getIntent().getStringExtra("HOS_EVENT_TIME");
      String eventNote = this.getIntent().getStringExtra("HOS_EVENT_NOTE");
      String eventLocation = this.getIntent().getStringExtra("HOS_EVENT_LOCATION");
      String reasonCodeExtra = this.getIntent().getStringExtra("HOS_EVENT_REASON_CODE");
      String reasonCode = reasonCodeExtra;
      if (reasonCodeExtra == null) {
         // A missing reason code becomes an empty text. Note and location are passed on as they
         // come and may be null.
         reasonCode = "";
      }

      String editReasonCode = reasonCode;

      try {
         // Null is passed as the fallback, so a name that matches no EventType gives a null type
         // rather than an early failure.
         EventType eventType = EnumParser.valueOfOrDefault(EventType.class, eventTypeName, null);
         // Without a time the event is stamped now. Otherwise the text goes to DateTime's parser,
         // and a text it cannot parse lands in the catch.
         DateTime eventTime = eventTimeText == null ? DateTime.now() : new DateTime(eventTimeText);
         // If no VbusDataEvent has been posted, getStickyEvent returns null, and the resulting
         // exception is answered with code 40.
         VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
         HosIntegrationEvent hosIntegrationEvent = new HosIntegrationEvent(editReasonCode, eventNote, eventTime, eventType, eventLocation, this.getUserSession(), vbusData);
         hosIntegrationEvent.save();
         this.sendResult();
      } catch (Exception e) {
         this.sendErrorResult(40, "Driver History Change Failure");
      }

   }
}
