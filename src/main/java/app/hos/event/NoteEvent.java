/*
 * Records a remark whose text is the caller's note, with no location, and sets the record origin
 * to Auto on top of the base remark builder.
 */
package app.hos.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** Automatically recorded DriverEvent carrying a free-text note */
public final class NoteEvent extends BaseEvent {

  public NoteEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
    super(userSession, vbusData, note, null, eventTime);
  }

  /**
   * Keeps the base note and Remark type and only adds the Auto origin.
   */
  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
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
