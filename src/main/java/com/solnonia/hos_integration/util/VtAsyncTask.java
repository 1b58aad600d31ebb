package com.solnonia.hos_integration.util;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * AsyncTask that AsyncTaskManager keeps across activity changes: the current activity is handed to
 * it through attachActivity, and cancel stops it.
 */
@Deprecated
public abstract class VtAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public abstract void attachActivity(Activity activity);

    public abstract void detachActivity();

    /**
     * Cancels the task, interrupting it if it is running, and lets go of the activity.
     */
    public void cancel() {
        cancel(true);
        detachActivity();
    }
}
