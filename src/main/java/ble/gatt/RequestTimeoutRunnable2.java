package ble.gatt;

import java.util.Arrays;

/**
 * Only reports the timeout, flagged true, through errorHandler; the reset named in the text is not
 * performed here.
 */
final class RequestTimeoutRunnable2 implements Runnable {
   final BleGattCallback2 owner;

   @Override
   public final void run() {
      Object[] args = new Object[]{this.owner.address};
      String text = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
      this.owner.errorHandler.notifyStatus(text, true);
   }

   RequestTimeoutRunnable2(BleGattCallback2 owner) {
      this.owner = owner;
   }
}
