/*
 * Signals an outdated app under OutdatedAppException, with a forceUpdate flag read through
 * getForceUpdate.
 */
package com.solnonia.vtlib.exceptions;

public final class OutdatedAppException extends SolnoNiaException {
    private final boolean forceUpdate;

    public OutdatedAppException(String message, boolean forceUpdate) {
        super(ErrorCode.OutdatedAppException, message);
        this.forceUpdate = forceUpdate;
    }

    public final boolean getForceUpdate() {
        return this.forceUpdate;
    }
}
