/*
 * One-argument function that maps a user to its user name; it holds no state, so the single
 * INSTANCE can be shared.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserNameMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final UserNameMapper INSTANCE = new UserNameMapper();

    UserNameMapper() {
        super(1);
    }

    @Override
    public final String invoke(IUser iUser) {
        return iUser.getUserName();
    }
}
