/*
 * Maps a user to its name through one shared, stateless Kotlin one-argument function instance.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UserNameFunction extends Lambda<String> implements Function1<IUser, String> {
    public static final UserNameFunction INSTANCE = new UserNameFunction();
    
    UserNameFunction() {
        super(1);
    }
    
    @Override
    public final String invoke(IUser it) {
        // A null user fails here with an exception before getName is called.
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getName();
    }
}
