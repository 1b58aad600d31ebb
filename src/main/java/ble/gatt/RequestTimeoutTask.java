/*
 * Reports a timeout for the callback's named manager. The name is formatted into a status message
 * passed to the error handler with the flag true; VbusGattCallback posts this on every disconnect.
 */
package ble.gatt;

import java.util.Arrays;

final class RequestTimeoutTask implements Runnable {
   final VbusGattCallback callback;

   @Override
   public final void run() {
      Object[] args = new Object[]{this.callback.managerName};
      String message = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
      this.callback.errorHandler.notifyStatus(message, true);
   }

   RequestTimeoutTask(VbusGattCallback callback) {
      this.callback = callback;
   }
}
