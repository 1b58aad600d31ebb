/*
 * Records an automatically originated remark naming the country whose ruleset is now in use.
 */
package app.hos.event;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Arrays;

import org.joda.time.DateTime;

/** DriverEvent fired when the ruleset changes to another country */
public final class RulesetChangedEvent extends BaseEvent {

  public RulesetChangedEvent(IUserSession userSession, VbusData vbusData,
                             DateTime eventTime, Country country) {
    super(userSession, vbusData, rulesetText(country), null, eventTime);
  }

  /**
   * The country fills %s through its string form. A country printing as X gives "Changed to X
   * ruleset", and null gives "Changed to null ruleset".
   */
  private static String rulesetText(Country country) {
    Object[] args = new Object[]{country};
    String text = String.format("Changed to %s ruleset", Arrays.copyOf(args, args.length));
    return text;
  }

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    // Same base remark builder, with the Auto origin added.
    return super.createDriverHistoryBuilder(eventType).recordOrigin(RecordOrigin.Auto);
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
