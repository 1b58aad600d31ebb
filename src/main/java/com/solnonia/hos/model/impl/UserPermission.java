package com.solnonia.hos.model.impl;

/**
 * Permissions the server grants a user, by name, and the bit each one has in the server's bitmap.
 */
public enum UserPermission {
    PERM_IS_DRIVER(0),
    PERM_IS_FLEET_MANAGER(4),
    PERM_IS_ASSET_ADMIN(3),
    PERM_IS_USER_ADMIN(2),
    PERM_IS_ACCOUNT_ADMIN(1),
    PERM_ADD_VEHICLE(5),
    PERM_EDIT_VEHICLE(6),
    PERM_DELETE_VEHICLE(7),
    PERM_ADD_TRAILER(8),
    PERM_EDIT_TRAILER(9),
    PERM_DELETE_TRAILER(10),
    PERM_IS_WORK_ORDER_ASSIGNEE(11);

    private final int bitIndex;

    UserPermission(int bitIndex) {
        this.bitIndex = bitIndex;
    }

    public int getBitIndex() {
        return bitIndex;
    }
}
