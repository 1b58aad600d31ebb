package com.solnonia.vtlib.exceptions;

/**
 * Error codes of the app and of the server. Server errors carry their code as a number;
 * AccountDeactivated and DriverDeactivated come as HTTP status codes.
 */
public enum ErrorCode {
    UnknownError(10000),
    InternalError(10001),
    IoError(10002),
    InterruptedError(10003),
    RecoverableServerError(10004),
    InvalidVbusData(10005),
    BatchApplicationError(10006),
    AccountCreationError(10007),
    OutdatedAppException(10008),
    AuthenticationError(11001),
    UnknownEmail(13300),
    AccountDeactivated(460),
    DriverDeactivated(461),
    AccessDenied(12001),
    DataAccessError(12002),
    ForeignKeyViolation(12003),
    InvalidOperation(12004),
    InvalidProperty(12005),
    ObjectNotFound(12006),
    SessionTimeout(12007),
    TransactionError(12008),
    TransactionTimeout(12009),
    UniqueConstraintViolation(12010);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * An unknown code gives UnknownError.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.value == code) {
                return errorCode;
            }
        }
        return UnknownError;
    }
}
