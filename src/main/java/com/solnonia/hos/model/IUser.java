package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.EnumSet;

import org.joda.time.DateTime;

/**
 * A user of the account. The email is the login, which the ELD records as the user name.
 */
public interface IUser extends IModel, Serializable {
    String getEmail();

    String getFirstName();

    String getLastName();

    String getFullName();

    String getName();

    String getUsername();

    String getUserName();

    String getUserId();

    String getKey();

    String getIdentifier();

    DateTime getDeletedAt();

    boolean isActive();

    EnumSet<UserPermission> getPermissions();

    void addPermissions(EnumSet<UserPermission> permissions);

    String getVisibilitySetIdsString();

    default String getDisplayName() { return getFullName(); }

    // The ELD file writer takes the ELD user name under this name.
    default String getMiddleName() { return getUsername(); }
}
