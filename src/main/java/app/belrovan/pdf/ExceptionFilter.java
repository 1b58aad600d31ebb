/*
 * RxJava Function that maps any Throwable to false, so an error can be replaced by a false result.
 */
package app.belrovan.pdf;

import io.reactivex.functions.Function;

final class ExceptionFilter<T, R> implements Function {
    public static final ExceptionFilter INSTANCE = new ExceptionFilter();

    @Override
    public Object apply(Object o) {
        return resultOnError((Throwable) o);
    }

    public final boolean resultOnError(Throwable it) {
        return false;
    }
}
