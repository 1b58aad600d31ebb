package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.ModelChanges;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.joda.time.DateTime;

public interface IHosAlgUpdateManager {

    void addListener(OnHosAlgChangeListener onHosAlgChangeListener);

    IHosAlgorithm getHosAlgorithm();

    void onDailyChanges(ModelChanges<IDriverDaily> modelChanges);

    void onHistoryChanges(ModelChanges<IDriverHistory> modelChanges);

    void recalculate(DateTime date);

    void refresh();

    void removeListener(OnHosAlgChangeListener onHosAlgChangeListener);

    /**
     * Kotlin suspend function seen from Java: returns the result or the coroutine suspension
     * marker, and resumes through the continuation.
     */
    Object updateSuspend(Continuation<? super Unit> continuation) throws Throwable;
}
