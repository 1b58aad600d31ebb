/*
 * Records an automatically originated remark describing a state border crossing. The note is built
 * from the new and previous locations' state names and countries.
 */
package app.hos.event;

import app.geo.StateLocation;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Arrays;

import org.joda.time.DateTime;

/** DriverEvent fired when the driver crosses a state border */
public final class CrossedBorderEvent extends BaseEvent {

  public CrossedBorderEvent(IUserSession userSession, VbusData vbusData,
                            DateTime eventTime, StateLocation newStateCounty, StateLocation previousStateCountry) {
    super(userSession, vbusData, crossedText(newStateCounty, previousStateCountry), null, eventTime);
  }

  /**
   * Reads the name, then the country, of each location. For new (N, C1) and previous (P, C2) the
   * note is "Crossed into N, C1 from P, C2". A null location throws before the event is built.
   */
  private static String crossedText(StateLocation newState, StateLocation previousState) {
    Object[] args = new Object[]{
            newState.getStateName(),
            newState.getCountry(),
            previousState.getStateName(),
            previousState.getCountry()
    };
    // Arrays.copyOf only passes a copy of the same four values, so the text does not change.
    String text = String.format("Crossed into %s, %s from %s, %s", Arrays.copyOf(args, args.length));
    return text;
  }

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    return super.createDriverHistoryBuilder(eventType).recordOrigin(RecordOrigin.Auto);
  }

  @SuppressWarnings("EmptyClass")
  public static final class Companion {
    private Companion() {
    }
  }

  public static final Companion Companion = new Companion();
}
