/*
 * Scrolls the adapter's list down by the expanded card's top offset, which brings that card to the
 * top.
 */
package app.driverlog;

final class ScrollToTopRunnable implements Runnable {
   final ExpandToggleListener outer;

   @Override
   public final void run() {
      DriverLogAdapter.getRecyclerView(this.outer.holder.adapter).scrollBy(0, this.outer.view.getTop());
   }

   ScrollToTopRunnable(ExpandToggleListener listener) {
      this.outer = listener;
   }
}
