/*
 * A stateless one-argument Kotlin function that maps an IUser to getUserName; its single shared
 * INSTANCE serves wherever a Function1 mapper is expected.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a User to their name
 */
final class UserNameMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final UserNameMapper INSTANCE = new UserNameMapper();

    @Override
    public final String invoke(IUser user) {
        return user.getUserName();
    }

    UserNameMapper() {
        // The 1 given to Lambda is the function's arity.
        super(1);
    }
}
