package com.solnonia.vtlib.exceptions;

/**
 * The server found no licence for the user.
 */
public final class VtNoLicenseFoundError extends SolnoNiaException {
    public VtNoLicenseFoundError() {
        super(ErrorCode.AuthenticationError);
    }
}
