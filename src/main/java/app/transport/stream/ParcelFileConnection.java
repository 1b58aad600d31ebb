/*
 * Adapts a ParcelFileDescriptor to Connection by wrapping its single file descriptor in one input
 * and one output stream, both created in the constructor and returned unchanged on every call.
 */
package app.transport.stream;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelFileConnection implements Connection {

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void close() throws IOException {
        // Closes both streams and then the descriptor; if one close throws, the later ones are
        // skipped.
        inputStream.close();
        outputStream.close();
        parcelFileDescriptor.close();
    }

    public ParcelFileConnection(ParcelFileDescriptor parcelFileDescriptor) {
        Intrinsics.checkParameterIsNotNull(parcelFileDescriptor, "parcelFileDescriptor");
        this.parcelFileDescriptor = parcelFileDescriptor;
        // Both streams share this descriptor, so reads and writes go through the same underlying
        // file.
        FileDescriptor fileDescriptor = this.parcelFileDescriptor.getFileDescriptor();
        inputStream = new FileInputStream(fileDescriptor);
        outputStream = new FileOutputStream(fileDescriptor);
    }

    private final ParcelFileDescriptor parcelFileDescriptor;
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

}
