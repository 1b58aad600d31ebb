/*
 * Reports a request timeout for the session's named manager: the name is formatted into a status
 * message that goes to the error handler with the flag true.
 */
package ble.gatt;

import java.util.Arrays;

final class ConnectTimeoutTask implements Runnable {
   final GattCallbackHandler session;

   @Override
   public final void run() {
      Object[] args = new Object[]{this.session.managerName};
      String message = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
      this.session.errorHandler.notifyStatus(message, true);
   }

   ConnectTimeoutTask(GattCallbackHandler session) {
      this.session = session;
   }
}
