/*
 * Kotlin one-argument function object mapping a user to its user name; the single INSTANCE is
 * stateless and can be shared by every caller.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserNameSelector extends Lambda<String> implements Function1<IUser, String> {
    public static final UserNameSelector INSTANCE = new UserNameSelector();

    UserNameSelector() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return it.getUserName();
    }
}
