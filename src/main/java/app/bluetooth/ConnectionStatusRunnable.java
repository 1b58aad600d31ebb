/*
 * Task posted to the worker handler that installs a fresh CalAmp reader on the receiver's
 * LmuConnection.
 */
package app.bluetooth;

final class ConnectionStatusRunnable implements Runnable {

    final LmuStatusReceiver receiver;

    @Override
    public final void run() {
        LmuStatusReceiver receiver = this.receiver;
        // Reads the receiver's package-private fields directly, so reader creation runs on the
        // handler's thread.
        receiver.lmuConnection.setDataReader(receiver.dataReaderFactory.createCalAmpReader());
    }

    ConnectionStatusRunnable(LmuStatusReceiver lmuStatusReceiver) {
        receiver = lmuStatusReceiver;
    }
}
