/*
 * Closes the AuthenticatorActivity when the requested permissions are denied and does nothing when
 * they are granted; the request code and permission list are not used.
 */
package com.solnonia.vtlib.authentication;

import app.permission.Permission;
import app.permission.PermissionCallback;

import java.util.List;

/**
 * Listener for permission request callbacks.
 */
public final class AuthenticatorPermissionListener implements PermissionCallback {
    @Override
    public void onPermissionsDenied(final int requestCode, final List<? extends Permission> vtPermissions) {
        // If no login result was set, finishing makes the activity send a cancel error to its
        // authenticator response.
        activity.finish();
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<? extends Permission> vtPermissions) {
    }

    AuthenticatorPermissionListener(final AuthenticatorActivity activity) {
        this.activity = activity;
    }

    final AuthenticatorActivity activity;
}
