/*
 * Kotlin one-argument function object mapping a user to its user id; the single INSTANCE is
 * stateless and can be shared by every caller.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserIdSelector extends Lambda<String> implements Function1<IUser, String> {
    public static final UserIdSelector INSTANCE = new UserIdSelector();

    UserIdSelector() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return it.getUserId();
    }
}
