/*
 * Stateless singleton Function1 that maps an IUser to its full name, shared through INSTANCE
 * rather than built for each use.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserFullNameMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final UserFullNameMapper INSTANCE;

    @Override
    public final String invoke(IUser it) {
        return it.getFullName();
    }

    UserFullNameMapper() {
        // Declares arity one to Kotlin's Lambda base class.
        super(1);
    }

    static {
        UserFullNameMapper mapper = new UserFullNameMapper();
        INSTANCE = mapper;
    }
}
