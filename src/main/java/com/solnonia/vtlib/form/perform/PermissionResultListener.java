/*
 * Callback for a permission request: a grant calls launchCamera on the stored CameraClickListener,
 * while a denial only checks that its argument is not null and does nothing else.
 */
package com.solnonia.vtlib.form.perform;

import app.permission.Permission;
import app.permission.PermissionCallback;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultListener implements PermissionCallback {
    final DvirBaseFragment.CameraClickListener cameraClickListener;

    @Override
    public void onPermissionsGranted(int requestCode, List<? extends Permission> vtPermissions) {
        Intrinsics.checkParameterIsNotNull(vtPermissions, "vtPermissions");
        this.cameraClickListener.launchCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<? extends Permission> vtPermissions) {
        Intrinsics.checkParameterIsNotNull(vtPermissions, "vtPermissions");
    }

    PermissionResultListener(DvirBaseFragment.CameraClickListener listener) {
        super();
        this.cameraClickListener = listener;
    }
}
