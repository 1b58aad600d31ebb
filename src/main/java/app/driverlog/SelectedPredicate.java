/*
 * Kotlin predicate over card items that returns each item's selected flag; the Object overload
 * casts, so an argument that is not an item throws ClassCastException.
 */
package app.driverlog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SelectedPredicate extends Lambda implements Function1 {
   public static final SelectedPredicate INSTANCE = new SelectedPredicate();

   SelectedPredicate() {
      super(1);
   }

   @Override
   public Object invoke(Object item) {
      return invoke((DriverLogAdapter.DriverLogItem) item);
   }

   public final boolean invoke(DriverLogAdapter.DriverLogItem item) {
      return item.isSelected();
   }
}
