/*
 * A shared RxJava predicate over errors that answers false for every throwable; apply only boxes
 * the result of suppress.
 */
package app.belrovan.pdf;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

final class ErrorSuppressor<T, R> implements Function<Throwable, Boolean> {
    
    public final boolean suppress(Throwable it) {
        // A null throwable is rejected with an exception before the constant result.
        Intrinsics.checkParameterIsNotNull(it, "it");
        return false;
    }
    
    @Override
    public Boolean apply(Throwable throwable) {
        return this.suppress(throwable);
    }
    
    public static final ErrorSuppressor INSTANCE = new ErrorSuppressor();

    
    ErrorSuppressor() {
    }
}
