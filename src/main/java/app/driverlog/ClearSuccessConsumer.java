package app.driverlog;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

/**
 * On success, redraws the cards with the inspections just attached; the selection stays.
 */
final class ClearSuccessConsumer<T> implements Consumer<Unit> {
   final DriverLogCardFragment owner;

   ClearSuccessConsumer(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void accept(Unit unit) {
      DriverLogCardFragment.getDriverLogAdapter(this.owner).notifyDataSetChanged();
   }
}
