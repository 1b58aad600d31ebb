/*
 * Singleton one-argument Kotlin function that maps a driver daily to its local date; the one
 * INSTANCE is shared, and super(1) records its arity.
 */
package app.driverlog;

import com.solnonia.hos.model.IDriverDaily;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.LocalDate;

final class DailyDateMapper extends Lambda<LocalDate> implements Function1<IDriverDaily, LocalDate> {
   public static final DailyDateMapper INSTANCE = new DailyDateMapper();

   DailyDateMapper() {
      super(1);
   }

   @Override
   public final LocalDate invoke(IDriverDaily daily) {
      return daily.getLocalDate();
   }
}
