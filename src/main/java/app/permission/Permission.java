/*
 * Maps app-level permission groups to one or more Android manifest permission strings, resolves a
 * manifest string back to its group, and builds a user-facing rationale from a string resource and
 * the constant's name.
 */
package app.permission;

import android.Manifest;
import android.content.Context;

import app.R;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public enum Permission {
    Camera(new String[]{Manifest.permission.CAMERA}),
    Contact(new String[]{Manifest.permission.GET_ACCOUNTS}),
    /**
     * Location covers two manifest permissions: getPermission, and so every granted check, uses
     * only the first (fine location), while contains and fromManifestPermission match either one.
     */
    Location(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}),
    Microphone(new String[]{Manifest.permission.RECORD_AUDIO}),
    Phone(new String[]{Manifest.permission.READ_PHONE_STATE}),
    Storage(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

    public static final Companion Companion = new Companion(null);

    private final String[] manifestPermissions;

    Permission(String[] manifestPermissions) {
        this.manifestPermissions = manifestPermissions;
    }

    public final boolean contains(String permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        return ArraysKt.contains(manifestPermissions, permission);
    }

    /**
     * Returns the first array entry, so every constant needs at least one permission string.
     */
    public final String getPermission() {
        return manifestPermissions[0];
    }

    /**
     * Fills the resource's format pattern with the constant's name, such as "Camera" or
     * "Location", formatted in the default locale.
     */
    public final String getRationaleMessage(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = context.getString(R.string.warning_permission_grant_required);
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "context.getString(R.stri…ermission_grant_required)");
        Object[] args = {name()};
        String message = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(format, *args)");
        return message;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Scans the constants in declaration order and returns the first whose array holds the
         * string, or null when no constant lists it.
         */
        public final Permission fromManifestPermission(String permission) {
            Intrinsics.checkParameterIsNotNull(permission, "permission");
            for (Permission p : Permission.values()) {
                if (p.contains(permission)) {
                    return p;
                }
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
