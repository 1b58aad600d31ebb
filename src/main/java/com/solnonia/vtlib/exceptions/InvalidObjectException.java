/*
 * Invalid-object exception with no error code or message. Its only constructor is protected.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidObjectException extends SolnoNiaException {
    public static final Companion Companion = new Companion(null);
    private static final long serialVersionUID = 7952113328510292894L;

    protected InvalidObjectException() {
        // The cast selects the ErrorCode-only constructor, so getErrorCode returns null.
        super((ErrorCode) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
