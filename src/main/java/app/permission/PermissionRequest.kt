/*
 * Bundles the permissions to request, a request code and the callback to notify.
 */
package app.permission

class PermissionRequest(
    private val vtPermissions: Array<Permission>,
    private val requestCode: Int,
    val permissionListener:PermissionCallback
) {
    /**
     * Each read builds a new array of the permission names, in the same order as vtPermissions.
     */
    val permissionNames: Array<String>
        get() = vtPermissions.map { it.permission }.toTypedArray()
}
