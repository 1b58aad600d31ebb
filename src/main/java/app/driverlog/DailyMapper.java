/*
 * Singleton one-argument Kotlin function that returns the driver daily behind a card item, so that
 * a list of items can be mapped to a list of dailies.
 */
package app.driverlog;

import com.solnonia.hos.model.IDriverDaily;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DailyMapper extends Lambda<IDriverDaily> implements Function1<DriverLogAdapter.DriverLogItem, IDriverDaily> {
   public static final DailyMapper INSTANCE = new DailyMapper();

   DailyMapper() {
      super(1);
   }

   @Override
   public final IDriverDaily invoke(DriverLogAdapter.DriverLogItem item) {
      return item.getDriverDaily();
   }
}
