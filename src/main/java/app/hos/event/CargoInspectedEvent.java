/*
 * Records a "Cargo Inspected" remark, optionally with a location and a manually entered odometer.
 * Once the record is created, it is announced on the default EventBus while the session is active.
 */
package app.hos.event;

import app.event.CargoSecurementEventAdded;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/** DriverEvent for creating the 'Cargo Inspected' event */
public final class CargoInspectedEvent extends BaseEvent {

  public CargoInspectedEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime,
                             String location, double odometerReading, OdometerSource odometerSrc) {
    super(userSession, vbusData, "Cargo Inspected", location, eventTime);
    this.odometerReading = odometerReading;
    this.odometerSource = odometerSrc;
  }

  /**
   * Ignored unless the source is Manual, in which case it is written with its source.
   */
  private final double odometerReading;
  private final OdometerSource odometerSource;

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType);
    // Only a manually entered odometer is stored on the record
    if (odometerSource == OdometerSource.Manual) {
      builder.odometer(odometerReading);
      builder.odometerSource(odometerSource);
    }
    return builder;
  }

  @Override
  public IDriverHistory createEvent() {
    // The record is created first so the posted CargoSecurementEventAdded carries it. It is
    // returned whether or not the post happens.
    IDriverHistory event = super.createEvent();
    // An inactive session still gets the record, but no bus notification.
    if (getUserSession().isActive()) {
      EventBus.getDefault().post(new CargoSecurementEventAdded(event));
    }
    return event;
  }

  @SuppressWarnings("EmptyClass")
  public static final class Companion {
    private Companion() {
    }
  }

  public static final Companion Companion = new Companion();
}
