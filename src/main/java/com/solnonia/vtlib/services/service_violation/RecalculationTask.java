/*
 * Runs as a self-rescheduling Runnable. Each run blocks the calling thread until a
 * RecalculationCoroutine finishes. It then posts itself back to the same handler after the
 * service's recalculation frequency. The loop continues until something removes this task from the
 * handler.
 */
package com.solnonia.vtlib.services.service_violation;

import android.os.Handler;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

import org.joda.time.Duration;

public final class RecalculationTask implements Runnable {

    final ViolationService violationService;
    final Handler handler;

    RecalculationTask(ViolationService violationService, Handler handler) {
        this.violationService = violationService;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Recalculate on this thread, then schedule the next run.
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new RecalculationCoroutine(this, null));
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the rescheduling below still runs, so an interrupt
            // does not end the loop.
            Thread.currentThread().interrupt();
        }
        Handler handler = this.handler;
        Duration toMillis = ViolationService.getRecalcFrequency(this.violationService);
        Intrinsics.checkExpressionValueIsNotNull(toMillis, "RECALCULATION_FREQUENCY");
        // With the service's one-minute frequency, the next run is posted 60000 ms after this run
        // ends, so the interval also includes each run's own duration.
        handler.postDelayed(this, toMillis.getMillis());
    }
}
