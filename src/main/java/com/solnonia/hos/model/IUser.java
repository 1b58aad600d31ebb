package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.EnumSet;

import org.joda.time.DateTime;

/**
 * Permissions are the only settable field here, replaced as a whole EnumSet.
 */
public interface IUser extends IModel, Serializable {
    String getEmail();

    String getFirstName();

    String getLastName();

    DateTime getLastLogin();

    String getRole();

    String getPhone();

    EnumSet<UserPermission> getPermissions();
    void setPermissions(EnumSet<UserPermission> value);

    boolean isEnabled();
}
