/*
 * Signals a deactivated account under AccountDeactivated. The no-argument form uses an empty
 * message.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VtAccountDeactivatedException extends SolnoNiaException {
    public VtAccountDeactivatedException(String message) {
        super(ErrorCode.AccountDeactivated, message);
    }

    public VtAccountDeactivatedException(String message, int mask, DefaultConstructorMarker marker) {
        // When bit 0 of the mask is set, the message counts as omitted and an empty string
        // replaces it. The no-argument constructor passes mask 1.
        this((mask & 1) != 0 ? "" : message);
    }

    public VtAccountDeactivatedException() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }
}
