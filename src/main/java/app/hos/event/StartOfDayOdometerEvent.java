/*
 * Records an automatically originated remark with the vehicle's odometer at the start of the day.
 * The reading is given in kilometres and also converted to miles, both in one note.
 */
package app.hos.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import hos.rules.exemptions.DistanceUnits;

import java.util.Arrays;

import org.joda.time.DateTime;

/** DriverEvent recording the start of day odometer in kilometers and miles */
public final class StartOfDayOdometerEvent extends BaseEvent {

  public static final Companion Companion = new Companion();

  @SuppressWarnings("EmptyClass")
  public static final class Companion {
    private Companion() {
    }
  }

  public StartOfDayOdometerEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
    super(userSession, vbusData, startOfDayText(vbusData), null, eventTime);
  }

  /**
   * Both values come from getOdometerKm, and miles are kilometres times the MILES factor from km.
   * %.2f rounds each value to two places using the default locale's decimal separator. A null
   * reading prints "null" for both values instead of failing.
   */
  private static String startOfDayText(VbusData vbusData) {
    Object[] args = new Object[2];
    args[0] = vbusData.getOdometerKm();
    Double odometerKm = vbusData.getOdometerKm();
    args[1] = odometerKm != null ? odometerKm * DistanceUnits.MILES.getFactorFromKm() : null;
    String text = String.format("Start of day odometer: %.2fkm/%.2fmi", Arrays.copyOf(args, args.length));
    return text;
  }

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    return super.createDriverHistoryBuilder(eventType).recordOrigin(RecordOrigin.Auto);
  }
}
