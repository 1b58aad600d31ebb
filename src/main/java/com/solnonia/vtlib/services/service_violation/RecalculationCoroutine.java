/*
 * Runs the HOS manager's suspending updateSuspend as a coroutine block, reaching the manager
 * through the violation service of the task it was built with.
 */
package com.solnonia.vtlib.services.service_violation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The block RecalculationTask runs blocking: one violation check of the HOS manager.
 */
final class RecalculationCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final RecalculationTask task;

    /**
     * The completion argument is not kept; only the task is needed.
     */
    RecalculationCoroutine(RecalculationTask task, Continuation<?> completion) {
        this.task = task;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // The result of updateSuspend is returned as is, which may be the suspension marker while
        // it waits.
        return ViolationService.getHosAlgManager(this.task.violationService).updateSuspend(continuation);
    }
}
