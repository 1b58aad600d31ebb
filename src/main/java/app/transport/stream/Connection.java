/*
 * A two-way byte stream with input, output and close, where only the output getter may throw
 * IOException.
 */
package app.transport.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Connection extends Closeable {

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream() throws IOException;

}
