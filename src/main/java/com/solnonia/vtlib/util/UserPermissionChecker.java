/*
 * Answers role and permission questions for users. It maps each user id to an account through
 * AccountStore and reads that account's permission set, while display names come from the user
 * provider. Every check repeats the account lookup, and a user with no account is treated as
 * holding no permissions.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;

import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.UserProvider;

import java.util.EnumSet;

public final class UserPermissionChecker {

    private final AccountStore accountGeneral;
    private final UserProvider userDbHelper;

    public UserPermissionChecker(UserProvider userProvider, AccountStore accountStore) {
        this.userDbHelper = userProvider;
        this.accountGeneral = accountStore;
    }

    /**
     * No account gives an empty set, so every hasAnyPermission check for that user returns false.
     */
    private final EnumSet<UserPermission> getPermissions(long userId) {
        Account account = this.accountGeneral.findAccountByUserId(userId);
        EnumSet<UserPermission> enumSet = account == null ? EnumSet.noneOf(UserPermission.class) : this.accountGeneral.getUserPermissions(account);
        return enumSet;
    }

    public final boolean isDriver(IUserPreferenceUtil userPrefs) {
        return isDriverUser(userPrefs);
    }

    /**
     * Uses the preferences' last sync id as the user id. When no account matches, the answer comes
     * from isNotificationsEnabled rather than from a permission.
     */
    public final boolean isDriverUser(IUserPreferenceUtil userPrefs) {
        Account account = this.accountGeneral.findAccountByUserId(userPrefs.getLastSyncId());
        return account != null ? this.accountGeneral.getUserPermissions(account).contains(UserPermission.PERM_IS_DRIVER) : userPrefs.isNotificationsEnabled();
    }

    public final boolean canEditAssets(long userId) {
        // Requires a role (fleet manager or asset admin) plus at least one add, edit or delete
        // right on vehicles or trailers. Each half does its own lookup.
        return hasAnyPermission(userId, UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ASSET_ADMIN) && hasAnyPermission(userId, UserPermission.PERM_ADD_VEHICLE, UserPermission.PERM_ADD_TRAILER, UserPermission.PERM_EDIT_VEHICLE, UserPermission.PERM_EDIT_TRAILER, UserPermission.PERM_DELETE_VEHICLE, UserPermission.PERM_DELETE_TRAILER);
    }

    public final boolean isFleetOrAssetAdmin(long userId) {
        return hasAnyPermission(userId, UserPermission.PERM_IS_FLEET_MANAGER, UserPermission.PERM_IS_ASSET_ADMIN);
    }

    public final boolean isAccountOrUserAdmin(long userId) {
        return hasAnyPermission(userId, UserPermission.PERM_IS_ACCOUNT_ADMIN, UserPermission.PERM_IS_USER_ADMIN);
    }

    public final boolean canAddWorkOrders(long userId) {
        return isAccountOrUserAdmin(userId);
    }

    /**
     * Stops at the first permission the user holds; with no permissions passed, it returns false.
     */
    public final boolean hasAnyPermission(long userId, UserPermission... permissions) {
        boolean found = false;
        EnumSet<UserPermission> granted = getPermissions(userId);
        int length = permissions.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            } else if (granted.contains(permissions[index])) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        return found;
    }

    public final String getUserDisplayName(long userId) {
        String fullName;
        User user = getUser(userId);
        // A missing user or a null full name both give an empty string, never null.
        if (user == null || (fullName = user.getFullName()) == null) {
            return "";
        }
        return fullName;
    }

    public final User getUser(long userId) {
        return this.userDbHelper.findByServerId(Long.valueOf(userId));
    }
}
