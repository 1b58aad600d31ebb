/*
 * Wraps a DvirAreaFragment as a two-argument coroutine block. Each call runs a new
 * NotifyDvirChangedCoroutine for that fragment with the continuation passed in.
 */
package com.solnonia.vtlib.form.perform;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that DvirAreaFragment.refreshDvirFromCache launches: runs
 * NotifyDvirChangedCoroutine for the fragment.
 */
final class OnNotifyDvirChanged implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final DvirAreaFragment fragment;

    /**
     * The completion given here is not kept; invoke uses the one it receives.
     */
    OnNotifyDvirChanged(DvirAreaFragment fragment, Continuation<?> completion) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return new NotifyDvirChangedCoroutine(fragment).invoke(completion);
    }
}
