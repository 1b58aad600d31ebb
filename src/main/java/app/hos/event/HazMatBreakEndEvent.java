/*
 * Records a fixed-text remark marking the end of a hazmat 30 minute in-attendance break, with no
 * location, at the caller's event time.
 */
package app.hos.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** DriverEvent fired when a hazmat 30 minute in-attendance break ends */
public final class HazMatBreakEndEvent extends BaseEvent {

  public HazMatBreakEndEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
    super(userSession, vbusData, "Ending HazMat 30 Minute In-attendance Break", null, eventTime);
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
