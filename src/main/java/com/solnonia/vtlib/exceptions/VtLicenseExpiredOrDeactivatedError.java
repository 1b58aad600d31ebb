package com.solnonia.vtlib.exceptions;

/**
 * The user's licence has expired or was deactivated.
 */
public final class VtLicenseExpiredOrDeactivatedError extends SolnoNiaException {
    public VtLicenseExpiredOrDeactivatedError() {
        super(ErrorCode.AuthenticationError);
    }
}
