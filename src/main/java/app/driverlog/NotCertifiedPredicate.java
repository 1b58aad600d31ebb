/*
 * Kotlin predicate over driver dailies: it returns true when the daily has no unidentified
 * diagnostic events, and false otherwise.
 */
package app.driverlog;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NotCertifiedPredicate extends Lambda implements Function1 {
   public static final NotCertifiedPredicate INSTANCE = new NotCertifiedPredicate();

   NotCertifiedPredicate() {
      super(1);
   }

   @Override
   public Object invoke(Object daily) {
      // The Object overload casts and boxes for generic callers; an argument that is not a daily
      // throws ClassCastException.
      return invoke((IDriverDaily) daily);
   }

   public final boolean invoke(IDriverDaily daily) {
      boolean result;
      if (!DriverDailyUtil.Companion.hasUnidentifiedDiagEvents(daily)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
