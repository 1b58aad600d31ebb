package com.solnonia.vtlib.exceptions;

/**
 * I/O error talking to the server, with code IoError unless given another.
 */
public class VtIoException extends SolnoNiaException {
    public VtIoException(String message, Throwable e) {
        super(ErrorCode.IoError, message, e);
    }

    public VtIoException(String message, Throwable e, ErrorCode code) {
        super(code, message, e);
    }
}
