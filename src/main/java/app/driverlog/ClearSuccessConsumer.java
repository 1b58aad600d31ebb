package app.driverlog;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

/**
 * On success, clears the adapter's selection.
 */
final class ClearSuccessConsumer<T> implements Consumer<Unit> {
   final DriverLogCardFragment owner;

   ClearSuccessConsumer(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void accept(Unit unit) {
      DriverLogCardFragment.getDriverLogAdapter(this.owner).clearSelection();
   }
}
