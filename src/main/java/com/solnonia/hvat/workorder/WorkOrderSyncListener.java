/*
 * Forwards a permission grant to the host's onRequiredPermissionsGranted, ignoring the request
 * code and the list; denials do nothing.
 */
package com.solnonia.hvat.workorder;

import app.permission.Permission;
import app.permission.PermissionCallback;

import java.util.List;

class WorkOrderSyncListener implements PermissionCallback {

    final WorkOrderPermissionHost fragment;

    WorkOrderSyncListener(WorkOrderPermissionHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<? extends Permission> permissions) {
        fragment.onRequiredPermissionsGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<? extends Permission> permissions) {
    }
}
