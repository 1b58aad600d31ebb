/*
 * Carries a driver history event described by an outside request, with its own type, time,
 * location, note and edit reason code, on top of the shared driver event base, which receives the
 * session, vehicle bus data and event time.
 */
package com.solnonia.hos_integration.events;

import app.eld.history.DriverEventBase;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class HosIntegrationEvent extends DriverEventBase {
   private final EventType eventType;
   private final String editReasonCode;
   private final String note;
   private final String location;

   public HosIntegrationEvent(
      String editReasonCode,
      String note,
      DateTime eventTime,
      EventType eventType,
      String location,
      IUserSession userSession,
      VbusData vbusData
   ) {
      super(userSession, vbusData, eventTime);
      this.editReasonCode = editReasonCode;
      this.note = note;
      this.eventType = eventType;
      this.location = location;
   }

   @Override
   protected DriverHistory.Builder createDriverHistoryBuilder(EventType type) {
      // Starts from the base builder for the given type, then sets the edit reason code, this
      // event's time, the location and the note on it.
      return super.createDriverHistoryBuilder(type).editReasonCode(this.editReasonCode).eventTime(this.getEventTime()).location(this.location).note(this.note);
   }

   @Override
   protected EventType getEventType() {
      return this.eventType;
   }
}
