/*
 * Builds an automatically originated remark that lists the HOS exceptions the user just added. The
 * exceptions are joined into one note before it is handed to the base remark event.
 */
package app.hos.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.EnumSet;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

/** DriverEvent fired when the user adds an HOS exception */
public final class AddedExceptionsEvent extends BaseEvent {

  public AddedExceptionsEvent(IUserSession userSession, VbusData vbusData,
                              DateTime eventTime, EnumSet<HosException> addedExceptions) {
    // Joins the set with ", " between the prefix "Added " and a suffix that is plural only for two
    // or more items. The limit of -1 means nothing is truncated. For example, {A, B} gives "Added
    // A, B exceptions", and an empty set gives "Added  exception".
    super(userSession, vbusData, CollectionsKt.joinToString(
            addedExceptions, ", ",
            "Added ",
            addedExceptions.size() > 1 ? " exceptions" : " exception", -1, "...", null),
            null, eventTime);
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
