/*
 * Base runtime exception that tags its subclasses with an ErrorCode and maps a server error code
 * to the matching subclass. Companion.create picks the type by code and hands the XML element to
 * the subclasses that read extra fields from it. Codes without a case fall back to the supplied
 * inner exception or an UnknownServerError.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.w3c.dom.Element;

public class SolnoNiaException extends RuntimeException {
    public static final Companion Companion = new Companion(null);
    /**
     * Only the constructors assign it. It is null when the ErrorCode constructor receives null, as
     * InvalidObjectException passes.
     */
    private ErrorCode errorCode;

    public SolnoNiaException(ErrorCode code) {
        super();
        this.errorCode = code;
    }

    public final ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public SolnoNiaException(ErrorCode code, String message) {
        super(message);
        this.errorCode = code;
    }

    public SolnoNiaException(ErrorCode code, String message, Throwable e) {
        super(message, e);
        this.errorCode = code;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The element is read only by the foreign key, invalid property, object not found and
         * unique constraint branches. The message is dropped for SessionTimeout.
         */
        public final SolnoNiaException create(ErrorCode errorCode, String message, Element element, SolnoNiaException inner) {
            // errorCode must be non-null, since switching on a null enum throws
            // NullPointerException.
            switch (errorCode) {
                case AccessDenied:
                    return new AccessDeniedException(message, (Throwable) null);
                case DataAccessError:
                    return new DataAccessException(message);
                case ForeignKeyViolation:
                    return ForeignKeyViolationException.Companion.create(element, message);
                case InvalidOperation:
                    return new InvalidOperationException(message);
                case InvalidProperty:
                    return InvalidPropertyException.Companion.create(element, message);
                case ObjectNotFound:
                    return ObjectNotFoundException.Companion.create(element, message);
                case SessionTimeout:
                    return new VtSessionTimeoutException();
                case TransactionError:
                    return new TransactionException(message);
                case TransactionTimeout:
                    return new TransactionTimeoutException(message);
                case UniqueConstraintViolation:
                    return UniqueConstraintViolationException.Companion.create(element, message);
                default:
                    // Codes without a case, such as AuthenticationError, return the inner
                    // exception when one is given. Otherwise they produce an UnknownServerError
                    // that keeps the original code.
                    return inner != null ? inner : new UnknownServerError(errorCode, message);
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
