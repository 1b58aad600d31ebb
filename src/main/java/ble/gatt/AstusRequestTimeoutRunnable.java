/*
 * When run, tells the owner's error handler, with the flag true, that a request timed out and the
 * connection at owner.address will be reset.
 */
package ble.gatt;

import java.util.Arrays;

final class AstusRequestTimeoutRunnable implements Runnable {
   final AstusGattCallback owner;

   @Override
   public final void run() {
      Object[] args = new Object[]{this.owner.address};
      String text = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
      this.owner.errorHandler.notifyStatus(text, true);
   }

   AstusRequestTimeoutRunnable(AstusGattCallback owner) {
      this.owner = owner;
   }
}
