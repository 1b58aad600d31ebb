/*
 * Base for remark events: it stores a note and an optional location, and sets the note on every
 * history record it builds. Each event reports itself as a Remark, so subclasses only vary the
 * text or add fields to the builder.
 */
package app.hos.event;

import android.text.TextUtils;

import app.eld.history.DriverEventBase;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/** Remark DriverEvent with a note and an optional location */
public class BaseEvent extends DriverEventBase {

  public BaseEvent(IUserSession userSession, VbusData vbusData, String note,
                   String location, DateTime eventTime) {
    super(userSession, vbusData, eventTime);
    this.note = note;
    this.location = location;
  }

  private final String note;
  private final String location;

  /**
   * Empty body, so remarks, and any subclass that does not override it, skip this step.
   */
  @Override
  protected void applyComplianceTest(IDriverHistory h) {
  }

  @Override
  protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
    DriverHistory.Builder builder = super.createDriverHistoryBuilder(
            eventType).
            note(note);
    // TextUtils.isEmpty is true for both null and "", so a missing location leaves the builder's
    // location unset.
    if (!TextUtils.isEmpty(location)) {
      builder.location(location);
    }
    return builder;
  }

  @Override
  public EventType getEventType() {
    return EventType.Remark;
  }

  /**
   * Also empty, so recording a remark leaves the asset status untouched.
   */
  @Override
  protected void updateAssetStatus(IDriverHistory h) {
  }
}
