/*
 * Receives the outcome of a permission request, identified by its request code.
 */
package app.permission;

import java.util.List;

public interface PermissionCallback {
    void onPermissionsGranted(int requestCode, List<? extends Permission> grantedPermissions);

    void onPermissionsDenied(int requestCode, List<? extends Permission> deniedPermissions);
}
