/*
 * Syncs driver dailies and the certified-log PDF tied to each one. After a put or post, a locked
 * daily has its PDF file uploaded as multipart form data, while an unlocked one starts a
 * background request to the certified logs endpoint. A failed upload is stored as a
 * FailedResourceSync row. retryFailedUpload later retries it and deletes the row on success, when
 * the daily has changed or its file is gone, or after repeated non-IO failures.
 */
package app.api;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import app.StringRes;
import app.crash.ErrorLogger;
import app.network.ApiClient;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DriverDailySync
        extends ApiService<IDriverDaily>
{
    private final Context appContext;
    private final FailedResourceSyncDao failedResourceSyncDbHelper;
    private final String tag;

    public DriverDailySync(Context context, String apiPath, ApiClient okHttpHelper, Gson gson, FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(okHttpHelper, apiPath, new ListConverter<>(DriverDaily.class, gson));
        this.failedResourceSyncDbHelper = failedResourceSyncDbHelper;
        this.tag = DriverDailySync.class.getSimpleName();
        // Only the application context is kept, so this service does not hold on to an Activity or
        // other short-lived context.
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
    }

    public static final Context getAppContext(DriverDailySync driverDailySync) {
        return driverDailySync.appContext;
    }

    public static final String getTag(DriverDailySync driverDailySync) {
        return driverDailySync.tag;
    }

    @SuppressLint(value="CheckResult")
    private final void uploadCertifiedLog(Account account, IDriverDaily daily) {
        // Unlocked dailies and dailies with no PDF file on disk are skipped silently.
        if (!daily.isLocked()) {
            return;
        }
        File certifiedLogFile = FileUtils.INSTANCE.getCertifiedLogFile(this.appContext, daily);
        if (!certifiedLogFile.exists()) {
            return;
        }
        try {
            this.uploadPdf(daily, certifiedLogFile, account);
        }
        catch (Exception ex) {
            // Any failure is recorded for retry instead of thrown, so the put or post still
            // returns its response.
            this.recordUploadError(daily, certifiedLogFile, ex);
        }
    }

    @SuppressLint(value="CheckResult")
    private final void deleteDailyPdfAsync(Account account, IDriverDaily daily) {
        // Fire-and-forget on the IO scheduler: the result goes to an empty consumer, and errors go
        // to DailyPdfDeleteErrorHandler instead of reaching the caller.
        io.reactivex.Observable.fromCallable(new DailyPdfDeleteTask(this, daily, account)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new DailyPdfDeleteErrorHandler(this));
    }

    @Override
    public ApiResponse<IDriverDaily> putModel(
            Account account,
            IDriverDaily model) {
        ApiResponse<IDriverDaily> response = super.putModel(account, model);
        IDriverDaily body = response.getBody();
        if (body != null) {
            // The local id from the caller's model is copied onto the parsed body, so the returned
            // daily refers to the same local row.
            body.setId(model.getId());
            // uploadCertifiedLog returns early for unlocked dailies, so this behaves the same as
            // postModel's if/else.
            this.uploadCertifiedLog(account, body);
            if (!body.isLocked()) {
                this.deleteDailyPdfAsync(account, body);
            }
        }
        return response;
    }

    @Override
    public ApiResponse<IDriverDaily> postModel(
            Account account,
            IDriverDaily model,
            Map<String, String> queryStringParams) {
        ApiResponse<IDriverDaily> response = super.postModel(account, model, queryStringParams);
        IDriverDaily body = response.getBody();
        if (body != null) {
            body.setId(model.getId());
            if (body.isLocked()) {
                this.uploadCertifiedLog(account, body);
            }
            else {
                this.deleteDailyPdfAsync(account, body);
            }
        }
        return response;
    }

    private final void uploadPdf(IDriverDaily daily, File certifiedLogFile, Account account) {
        okhttp3.MultipartBody.Builder bodyBuilder = new okhttp3.MultipartBody.Builder();
        bodyBuilder.setType(okhttp3.MultipartBody.FORM);
        // The file goes under the form field "file" with its own file name and the PDF media type.
        bodyBuilder.addFormDataPart("file", certifiedLogFile.getName(), RequestBody.create(ApiClient.Companion.getPdfMediaType(), certifiedLogFile));
        bodyBuilder.addFormDataPart("log-date", daily.getLocalDate().toString("YYYY-MM-dd"));
        okhttp3.MultipartBody multipartBody = bodyBuilder.build();
        ApiClient okHttpHelper = this.getOkHttpHelper();
        String requestPath = this.appContext.getString(StringRes.api_certified_logs);
        okhttp3.Call requestCall = okHttpHelper.newPdfPostCall(account, requestPath, multipartBody, new HashMap<String, String>());
        Response response = okHttpHelper.executeCall(requestCall);
        // The response is closed unread; any exception from building or executing the call
        // propagates to the caller, which records it or counts it as a retry failure.
        response.close();
    }

    public final void retryFailedUpload(Account account, FailedResourceSync failedResourceSync, IDriverDaily daily) {
        boolean modified = false;
        // A retry happens only when the daily is still locked and its last changed date equals the
        // one saved with the failure.
        if (daily.isLocked() && failedResourceSync.getObjectLastChangedDate().isEqual(daily.getLastChangedDate())) {
            modified = true;
        }
        File certifiedLog = new File(failedResourceSync.getAbsolutePath());
        if (modified && certifiedLog.exists()) {
            try {
                this.uploadPdf(daily, certifiedLog, account);
                this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
            }
            catch (Exception ex) {
                // IO and recoverable server errors keep the entry for a later retry.
                if (ex instanceof IOException || ex.getCause() instanceof IOException || ex instanceof RecoverableServerException) {
                    return;
                }
                // Example: a row at 4 non-IO failures that fails again is bumped to 5 and kept.
                // The next non-IO failure finds 5, deletes the row and reports the error.
                if (failedResourceSync.getNumNonIoFailures() >= 5) {
                    this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
                    VtReportErrorException e = new VtReportErrorException("Failed to upload certified log after 5 attempts for " + daily.getLocalDate() + ". Server id = " + daily.getServerId(), ex);
                    ErrorLogger.INSTANCE.logThrowable(e);
                    Crashlytics.logException(e);
                    Log.e(this.tag, "Error uploading certified log", ex);
                    return;
                }
                failedResourceSync.setNumNonIoFailures(failedResourceSync.getNumNonIoFailures() + 1);
                this.failedResourceSyncDbHelper.update(failedResourceSync);
            }
            return;
        }
        // Reached when the daily is unlocked or has changed, or when the saved file no longer
        // exists; the entry is dropped without an upload.
        this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
    }

    private final void recordUploadError(IDriverDaily daily, File certifiedLogFile, Exception ex) {
        // The inserted row is what retryFailedUpload later receives; this first failure goes to
        // ErrorLogger only, not to Crashlytics or logcat.
        FailedResourceSync failedResourceSync = FailedResourceSync.Companion.createFromDriverDaily(daily, certifiedLogFile);
        this.failedResourceSyncDbHelper.insert(failedResourceSync);
        VtReportErrorException e = new VtReportErrorException(this.tag + ".Driver Daily PDF upload error " + daily.getLocalDate(), ex);
        ErrorLogger.INSTANCE.logThrowable(e);
    }
}
