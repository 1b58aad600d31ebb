/*
 * Maps a user to its key through one shared, stateless Kotlin one-argument function instance.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UserKeyFunction extends Lambda<String> implements Function1<IUser, String> {
    public static final UserKeyFunction INSTANCE = new UserKeyFunction();
    
    UserKeyFunction() {
        super(1);
    }
    
    @Override
    public final String invoke(IUser it) {
        // A null user fails here with an exception before getKey is called.
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getKey();
    }
}
