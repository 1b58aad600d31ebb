/*
 * Reports invalid vehicle bus data under InvalidVbusData, with a message.
 */
package com.solnonia.vtlib.exceptions;

public final class VtInvalidVbusDataException extends SolnoNiaException {
    public VtInvalidVbusDataException(String message) {
        super(ErrorCode.InvalidVbusData, message);
    }
}
