/*
 * Supplies one shared Function1 that maps an IUser to String.valueOf of its id, reached through
 * the static INSTANCE field.
 */
package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IUser;

final class UserIdFormatter extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<IUser, String> {
    public static final UserIdFormatter INSTANCE;

    @Override
    public final String invoke(IUser it) {
        return String.valueOf(it.getId());
    }

    UserIdFormatter() {
        super(1);
    }

    static {
        INSTANCE = new UserIdFormatter();
    }
}
