package com.solnonia.vtlib.work.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import javax.inject.Inject;

/**
 * Creates the workers that need nothing injected, through their (Context, WorkerParameters)
 * constructor. Returns null for any other class.
 */
public class WorkerCreator extends WorkerFactory {

    @Inject
    public WorkerCreator() {
    }

    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        try {
            return Class.forName(workerClassName).asSubclass(ListenableWorker.class)
                    .getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, workerParameters);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
