/*
 * Records a fixed-text remark saying the carrier information changed, with no location, at the
 * caller's event time.
 */
package app.hos.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** DriverEvent fired when the carrier information is changed */
public final class CarrierInfoChangedEvent extends BaseEvent {

  public CarrierInfoChangedEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
    super(userSession, vbusData, "Carrier Information Changed", null, eventTime);
  }

  /**
   * Holder with no members; its private constructor leaves the static Companion field as the only
   * instance.
   */
  @SuppressWarnings("EmptyClass")
  public static final class Companion {
    private Companion() {
    }
  }

  public static final Companion Companion = new Companion();
}
