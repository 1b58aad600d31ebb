/*
 * Supplies the real RxJava schedulers, the Android main-thread scheduler and the shared I/O pool,
 * each checked non-null before it is returned.
 */
package app.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class AppSchedulerProvider implements SchedulerProvider {

    @Override
    public Scheduler mainThread() {
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Intrinsics.checkExpressionValueIsNotNull((Object) scheduler, "AndroidSchedulers.mainThread()");
        return scheduler;
    }

    @Override
    public Scheduler io() {
        Scheduler scheduler = Schedulers.io();
        Intrinsics.checkExpressionValueIsNotNull((Object) scheduler, "Schedulers.io()");
        return scheduler;
    }
}
