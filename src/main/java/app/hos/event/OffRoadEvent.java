/*
 * Records a fixed "Off Road" remark with no location at the caller's event time.
 */
package app.hos.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** DriverEvent for the 'Off Road' remark */
public final class OffRoadEvent extends BaseEvent {

  public OffRoadEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
    super(userSession, vbusData, "Off Road", null, eventTime);
  }

  /**
   * Holder with no members; the static field holds its only instance.
   */
  @SuppressWarnings("EmptyClass")
  public static final class Companion {
    private Companion() {
    }
  }

  public static final Companion Companion = new Companion();
}
