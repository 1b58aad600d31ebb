/*
 * Stateless singleton Function1 that maps an IUser to its identifier string.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserIdentifierMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final UserIdentifierMapper INSTANCE;

    @Override
    public final String invoke(IUser it) {
        return it.getIdentifier();
    }

    UserIdentifierMapper() {
        super(1);
    }

    static {
        UserIdentifierMapper mapper = new UserIdentifierMapper();
        // Built once in the static initializer, so every use of INSTANCE shares one object.
        INSTANCE = mapper;
    }
}
