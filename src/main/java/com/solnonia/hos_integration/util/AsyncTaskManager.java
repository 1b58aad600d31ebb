/*
 * Process-wide singleton that holds VtAsyncTask objects so they can be cancelled together or
 * rebound to a new Activity. getInstance creates it lazily with double-checked locking. Tasks stay
 * in the list until removeTask is called; cancelAll cancels them but keeps them listed.
 */
package com.solnonia.hos_integration.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AsyncTaskManager {
    private static AsyncTaskManager theInstance = null;
    private final List<VtAsyncTask> tasks = new ArrayList<>();

    public static AsyncTaskManager getInstance() {
        if (theInstance == null) {
            synchronized (AsyncTaskManager.class) {
                if (theInstance == null) {
                    theInstance = new AsyncTaskManager();
                }
            }
        }

        return theInstance;
    }

    public void addTask(Activity activity, VtAsyncTask vtTask) {
        tasks.add(vtTask);
        // A null activity still registers the task, just without binding it, and a later
        // attachActivity call can bind it.
        if (activity != null) {
            vtTask.attachActivity(activity);
        }
    }

    public void removeTask(VtAsyncTask vtTask) {
        vtTask.cancel();
        tasks.remove(vtTask);
    }

    public void cancelAll() {
        for (VtAsyncTask task : tasks) {
            task.cancel();
        }
    }

    public void attachActivity(Activity currentActivity) {
        for (VtAsyncTask task : tasks) {
            task.attachActivity(currentActivity);
        }
    }
}
