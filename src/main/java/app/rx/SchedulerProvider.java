package app.rx;

import io.reactivex.Scheduler;

/**
 * Callers receive schedulers through this interface instead of calling the static Rx factories.
 */
public interface SchedulerProvider {

    /**
     * @return main ui thread scheduler
     */
    Scheduler mainThread();

    /**
     * @return io thread scheduler
     */
    Scheduler io();
}
