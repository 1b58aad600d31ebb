/*
 * Adapts a BluetoothSocket to Connection, handing out the socket's own streams and closing the
 * socket on close.
 */
package app.transport.stream;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothConnection implements Connection {
    private final BluetoothSocket socket;

    @Override
    public InputStream getInputStream() {
        try {
            // Connection.getInputStream declares no checked exception, so an IOException from the
            // socket is rethrown unchanged through sneakyThrow instead of being wrapped.
            InputStream inputStream = socket.getInputStream();
            Intrinsics.checkExpressionValueIsNotNull((Object) inputStream, "socket.inputStream");
            return inputStream;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        // A null stream from the socket raises IllegalStateException here.
        Intrinsics.checkExpressionValueIsNotNull((Object) outputStream, "socket.outputStream");
        return outputStream;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public BluetoothConnection(BluetoothSocket bluetoothSocket) {
        Intrinsics.checkParameterIsNotNull(bluetoothSocket, "socket");
        this.socket = bluetoothSocket;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates; the caller's throw of the result only tells the compiler
        // that the branch ends.
        throw (T) thrown;
    }
}
