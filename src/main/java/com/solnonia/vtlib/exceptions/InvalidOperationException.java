/*
 * Reports an invalid operation under InvalidOperation with a message. The serialVersionUID pins
 * its serialized form.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidOperationException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);
    private static final long serialVersionUID = -3522886479626344129L;

    public InvalidOperationException(String message) {
        super(ErrorCode.InvalidOperation, message);
    }

    /**
     * Holds no members; it exists alongside the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
