/*
 * Models an application user: name parts, email, active and deleted status, home terminal, a
 * permission set and visibility-set ids. Permissions move as a comma-delimited string. The
 * companion's parsePermissions turns that string into an EnumSet, and getPermissionNames joins the
 * current set back with the same delimiter. The email is a late-initialized value, so setEmail
 * must run before any getter that reads it.
 */
package com.solnonia.vtlib.model.impl;

import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class User extends Model implements Serializable, IUser {
    public static final Companion Companion = new Companion(null);
    public static final String PERMISSIONS_DELIMITER = ",";
    private static final String TAG = User.class.getSimpleName();
    public static final String VISIBILITY_SET_ID_DELIMITER = ",";
    private boolean active;
    private DateTime deletedAt;
    public String email;
    private String firstName;
    private long homeTerminalId;
    private String lastName;
    private EnumSet<UserPermission> permissions;
    private String suffix;
    private long[] visibilitySetIds;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Splits on commas with no limit, drops blank pieces and maps each remaining piece through
         * UserPermission.valueOf, which needs the exact constant name. Pieces are not trimmed, so
         * one with surrounding spaces is rejected. For example, if A and B are constant names,
         * "A,,B" gives {A, B}. An empty or all-blank string gives an empty set, and a name
         * repeated in the string appears once, because the result is an EnumSet.
         */
        public final EnumSet<UserPermission> parsePermissions(String s) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            Iterable<String> parts = new kotlin.text.Regex(",").split(s, 0);
            ArrayList<String> names = new ArrayList<>();
            for (String part : parts) {
                if (!StringsKt.isBlank((CharSequence) part)) {
                    names.add(part);
                }
            }
            EnumSet<UserPermission> result = EnumSet.noneOf(UserPermission.class);
            // Unknown permission names are logged and skipped
            for (String name : names) {
                UserPermission permission;
                try {
                    permission = UserPermission.valueOf(name);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Invalid UserPermission :" + name, e);
                    permission = null;
                }
                if (permission != null) {
                    result.add(permission);
                }
            }
            Intrinsics.checkExpressionValueIsNotNull(result, "s.split(PERMISSIONS_DELI\u2026  }\n                    }");
            return result;
        }
    }

    /**
     * The defaults are active, empty name parts and an empty permission set that can be changed.
     * The email stays unset until setEmail is called.
     */
    public User() {
        this.active = true;
        this.firstName = "";
        this.lastName = "";
        this.suffix = "";
        EnumSet noneOf = EnumSet.noneOf(UserPermission.class);
        Intrinsics.checkExpressionValueIsNotNull(noneOf, "EnumSet.noneOf(UserPermission::class.java)");
        this.permissions = noneOf;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    public void setEmail(String email) {
        Intrinsics.checkParameterIsNotNull(email, "<set-?>");
        this.email = email;
    }

    public void setFirstName(String firstName) {
        Intrinsics.checkParameterIsNotNull(firstName, "<set-?>");
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        Intrinsics.checkParameterIsNotNull(lastName, "<set-?>");
        this.lastName = lastName;
    }

    public void setSuffix(String suffix) {
        Intrinsics.checkParameterIsNotNull(suffix, "<set-?>");
        this.suffix = suffix;
    }

    /**
     * Passing null clears the deletion time. Any non-null time makes isInactive return true.
     */
    public void setDeletedAt(DateTime deleteAtDateTime) {
        this.deletedAt = deleteAtDateTime;
    }

    @Override
    public void addPermissions(EnumSet<UserPermission> enumSet) {
        Intrinsics.checkParameterIsNotNull(enumSet, "permissions");
        // Adds into whichever set is held now, so a set passed earlier to setPermissions is
        // changed too.
        getPermissions().addAll(enumSet);
    }

    public void setHomeTerminalId(long homeTerminalId) {
        this.homeTerminalId = homeTerminalId;
    }

    public long getHomeTerminalId() {
        return this.homeTerminalId;
    }

    @Override
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirstName());
        sb.append(" ");
        sb.append(getLastName());
        // The suffix gets a leading space only when it has a non-whitespace character. For
        // example, "Ann", "Lee" and "" give "Ann Lee", and a suffix of "Jr" gives "Ann Lee Jr".
        // The space between first and last name is written even when a name part is empty.
        sb.append(StringsKt.isBlank((CharSequence) getSuffix()) ^ true ? " " + getSuffix() : "");
        return sb.toString();
    }

    @Override
    public DateTime getDeletedAt() {
        return this.deletedAt;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public final boolean isInactive() {
        // A cleared active flag or a set deletion time each make the user count as inactive.
        return !isActive() || getDeletedAt() != null;
    }

    @Override
    public EnumSet<UserPermission> getPermissions() {
        return this.permissions;
    }

    public static EnumSet<UserPermission> parsePermissions(String s) {
        return Companion.parsePermissions(s);
    }

    /**
     * Keeps the given set itself, not a copy, so later addPermission and addPermissions calls
     * change the caller's set.
     */
    public void setPermissions(EnumSet<UserPermission> permissions) {
        this.permissions = permissions;
    }

    public String getPermissionNames() {
        // Joins each element's string form using the same comma that parsePermissions splits on.
        String join = TextUtils.join(PERMISSIONS_DELIMITER, getPermissions());
        Intrinsics.checkExpressionValueIsNotNull((Object) join, "TextUtils.join(PERMISSIONS_DELIMITER, permissions)");
        return join;
    }

    @Override
    public String getVisibilitySetIdsString() {
        String joined;
        long[] ids = this.visibilitySetIds;
        if (ids != null) {
            // A limit of -1 means no truncation, so the "..." marker is never added. For example,
            // {3, 7} gives "3,7", and an empty array gives "".
            joined = ArraysKt.joinToString(ids, VISIBILITY_SET_ID_DELIMITER, "", "", -1, "...", null);
        } else {
            joined = null;
        }
        // A null id array also gives an empty string, so this method never returns null.
        return joined != null ? joined : "";
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getEmail() {
        String email = this.email;
        if (email != null) {
            return email;
        }
        // Reading the email before setEmail has been called throws
        // UninitializedPropertyAccessException. The throw that follows it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("email");
        throw null;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    public User addPermission(UserPermission userPermission) {
        Intrinsics.checkParameterIsNotNull(userPermission, "permission");
        getPermissions().add(userPermission);
        return this;
    }

    @Override
    public String getName() {
        return getFullName();
    }

    /**
     * getUsername, getUserName, getUserId, getKey and getIdentifier all return the email, so each
     * one throws the same way until the email is set.
     */
    @Override
    public String getUsername() {
        return getEmail();
    }

    @Override
    public String getUserName() {
        return getEmail();
    }

    @Override
    public String getUserId() {
        return getEmail();
    }

    @Override
    public String getKey() {
        return getEmail();
    }

    @Override
    public String getIdentifier() {
        return getEmail();
    }
}
