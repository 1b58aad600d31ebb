package com.solnonia.hos.model.impl;

/**
 * Permissions the server grants a user, by name.
 */
public enum UserPermission {
    PERM_IS_DRIVER,
    PERM_IS_FLEET_MANAGER,
    PERM_IS_ASSET_ADMIN,
    PERM_IS_USER_ADMIN,
    PERM_IS_ACCOUNT_ADMIN,
    PERM_ADD_VEHICLE,
    PERM_EDIT_VEHICLE,
    PERM_DELETE_VEHICLE,
    PERM_ADD_TRAILER,
    PERM_EDIT_TRAILER,
    PERM_DELETE_TRAILER
}
