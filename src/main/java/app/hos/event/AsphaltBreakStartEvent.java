/*
 * Records a fixed-text remark marking the start of an asphalt 30 minute on-duty break, with no
 * location, at the caller's event time.
 */
package app.hos.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** DriverEvent fired when an asphalt 30 minute on-duty break begins */
public final class AsphaltBreakStartEvent extends BaseEvent {

  public AsphaltBreakStartEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
    super(userSession, vbusData, "Beginning Asphalt 30 Minute OnDuty Break", null, eventTime);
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
