package com.solnonia.hvat.workorder;

/**
 * A screen that goes on with its work once the permissions it asked for are granted.
 */
interface WorkOrderPermissionHost {
    void onRequiredPermissionsGranted();
}
