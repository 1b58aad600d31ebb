/*
 * Deletes log files older than a configured number of days. doWork fails at once unless
 * WRITE_EXTERNAL_STORAGE is granted. It then sets a cutoff of now minus the
 * app_report_retention_days integer resource and walks each directory from FileUtils.getLogDirs
 * recursively. Every file last modified before the cutoff is removed, and the directories
 * themselves are kept. Finally ErrorLogger removes its own old log files and the work reports
 * success.
 */
package com.solnonia.vtlib.work.workers;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.RInteger;
import app.crash.ErrorLogger;

import com.solnonia.vtlib.util.FileUtils;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DeleteOldFilesWorker extends Worker {

    public static final DeleteOldFilesWorkerCompanion companion = new DeleteOldFilesWorkerCompanion(null);

    public DeleteOldFilesWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(workerParams, "workerParams");
    }

    /**
     * listFiles returns null when dir is not a directory or cannot be read, and such a directory
     * is skipped. Files are compared by lastModified milliseconds; with a 30-day cutoff, a file
     * modified 31 days ago is deleted and one from 29 days ago stays. A failed delete leaves the
     * file in place and does not change the result.
     */
    private final void deleteFilesBefore(File dir, DateTime beforeDateTime) {

        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                Intrinsics.checkExpressionValueIsNotNull(file, "file");
                if (file.isDirectory()) {
                    this.deleteFilesBefore(file, beforeDateTime);
                } else if (beforeDateTime.isAfter(file.lastModified())) {
                    file.delete();
                }
            }
        }

    }

    @Override
    public Result doWork() {
        Result result;
        // Any result other than 0 (PERMISSION_GRANTED) ends the work as a failure, with no retry.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            result = Result.failure();
            Intrinsics.checkExpressionValueIsNotNull(result, "Result.failure()");
            return result;
        } else {
            FileUtils fileUtils = FileUtils.INSTANCE;
            Context context = this.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "applicationContext");
            Iterable logDirs = fileUtils.getLogDirs(context);
            context = this.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "applicationContext");
            int retentionDays = context.getResources().getInteger(RInteger.app_report_retention_days);
            // This is the cutoff instant: for example, a retention of 30 days puts it exactly 30
            // days before the current time.
            DateTime now = DateTime.now().minusDays(retentionDays);

            DateTime beforeDate = now;

            for (File logDir : (Iterable<File>) logDirs) {
                Intrinsics.checkExpressionValueIsNotNull(beforeDate, "deleteFilesBeforeDate");
                this.deleteFilesBefore(logDir, beforeDate);
            }

            // Runs after all log directories have been pruned, whatever each delete returned.
            ErrorLogger.INSTANCE.deleteOldLogFiles();
            result = Result.success();
            Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
            return result;
        }
    }

    public static final class DeleteOldFilesWorkerCompanion {
        private DeleteOldFilesWorkerCompanion() {
        }

        public DeleteOldFilesWorkerCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
