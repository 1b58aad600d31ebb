/*
 * Asks the system for runtime permissions on behalf of an activity and returns the outcome to the
 * listener that asked. requestPermissions drops already-granted permissions, files a
 * PermissionRequest under its request code in a shared static cache and starts the system request.
 * The activity must pass its onRequestPermissionsResult here, where the entry is looked up, its
 * listener told once, and the entry removed. Because every helper shares the cache, a request code
 * can be pending only once at a time.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private RequestCache requestCache;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        requestCache = RequestCache.getInstance();
    }

    public static boolean hasPermission(Context context, Permission permission) {
        return isPermissionGranted(context, permission);
    }

    /**
     * Opens the app's page of the system settings, where the user can grant the permissions.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks only the group's first manifest permission, so Location counts as granted when fine
     * location is.
     */
    private static boolean isPermissionGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A request code that is still pending makes this call a no-op, and when all permissions are
     * already granted no system request is made and the listener is never called.
     */
    public void requestPermissions(Permission[] permissions, int requestCode,
                                   PermissionCallback permissionListener) {
        if (requestCache.get(requestCode) != null) {
            return;
        }

        Permission[] ungranted = filterUngranted(permissions);
        if (ungranted.length > 0) {
            PermissionRequest request = new PermissionRequest(ungranted, requestCode, permissionListener);
            requestCache.put(requestCode, request);
            ActivityCompat.requestPermissions(activity, request.getPermissionNames(), requestCode);
        }
    }

    /**
     * Unknown request codes are ignored. The listener gets the permissions the system reports;
     * strings outside the enum are dropped, and a group whose two strings are both reported
     * appears twice.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = requestCache.get(requestCode);
        if (request == null) {
            return;
        }
        List<Permission> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            Permission p = Permission.Companion.fromManifestPermission(permission);
            if (p != null) {
                permissionList.add(p);
            }
        }

        // One denial sends the whole list to onPermissionsDenied; an empty grantResults array
        // passes as all granted.
        if (allGranted(grantResults)) {
            request.getPermissionListener().onPermissionsGranted(requestCode, permissionList);
        } else {
            request.getPermissionListener().onPermissionsDenied(requestCode, permissionList);
        }
        // Removal happens after the listener returns, so a listener that re-requests the same code
        // from inside the callback is ignored.
        requestCache.remove(requestCode);
    }

    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The list named granted actually collects the permissions not yet granted, in input order.
     */
    private Permission[] filterUngranted(Permission[] permissions) {
        List<Permission> granted = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!isPermissionGranted(activity.getApplicationContext(), permission)) {
                granted.add(permission);
            }
        }

        return granted.toArray(new Permission[granted.size()]);
    }

    /**
     * Lazily created static instance keyed by the request code widened to long; entries outlive
     * the activity until a result arrives.
     */
    private static class RequestCache {
        private static RequestCache instance;

        private LongSparseArray<PermissionRequest> callbacks = new LongSparseArray<>();

        public static RequestCache getInstance() {
            if (instance == null) {
                instance = new RequestCache();
            }

            return instance;
        }

        public void remove(int requestCode) {
            callbacks.remove(requestCode);
        }

        public void put(int requestCode, PermissionRequest callback) {
            callbacks.put(requestCode, callback);
        }

        public PermissionRequest get(int requestCode) {
            return callbacks.get((long) requestCode);
        }
    }
}
