/*
 * Signals a deactivated driver under DriverDeactivated. The no-argument form uses an empty
 * message.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VtDriverDeactivatedException extends SolnoNiaException {
    public VtDriverDeactivatedException(String message) {
        super(ErrorCode.DriverDeactivated, message);
    }

    public VtDriverDeactivatedException(String message, int mask, DefaultConstructorMarker marker) {
        // When bit 0 of the mask is set, the message counts as omitted and an empty string
        // replaces it. The no-argument constructor passes mask 1.
        this((mask & 1) != 0 ? "" : message);
    }

    public VtDriverDeactivatedException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }
}
