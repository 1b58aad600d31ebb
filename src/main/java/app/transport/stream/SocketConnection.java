/*
 * Adapts a java.net.Socket to Connection, passing through the socket's streams and closing the
 * socket on close.
 */
package app.transport.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kotlin.jvm.internal.Intrinsics;

public final class SocketConnection implements Connection {

    @Override
    public InputStream getInputStream() {
        try {
            // Socket.getInputStream can throw IOException, for instance on a closed socket; it is
            // rethrown unchecked because the interface method declares none.
            InputStream inputStream = socket.getInputStream();
            Intrinsics.checkExpressionValueIsNotNull((Object) inputStream, "socket.getInputStream()");
            return inputStream;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        // A null stream from the socket raises IllegalStateException here.
        Intrinsics.checkExpressionValueIsNotNull((Object) outputStream, "socket.getOutputStream()");
        return outputStream;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public SocketConnection(Socket socket) {
        Intrinsics.checkParameterIsNotNull(socket, "socket");
        this.socket = socket;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T, inferred as RuntimeException, is erased, so the checked
        // throwable leaves unchanged and the caller's throw statement is never reached.
        throw (T) thrown;
    }

    private final Socket socket;

}
