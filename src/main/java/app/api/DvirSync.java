/*
 * Syncs DVIRs and their PDF reports. An upload sends the DVIR as JSON, plus the signature image
 * when it is new, and links the signature's server id back to its local row. For a certified DVIR
 * it then posts the PDF file stored locally to a separate report endpoint. A failed PDF post is
 * stored as a FailedResourceSync entry. retryUpload later resends it, dropping the entry once it
 * succeeds, no longer applies, or has failed too often for reasons other than IO. Downloads fetch
 * each signature image as PNG.
 */
package app.api;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.R;
import app.api.adapter.MediaFileManager;
import app.crash.ErrorLogger;
import app.network.ApiClient;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DvirSync extends ApiService<Dvir> {

    /**
     * Holds the signature media rows that attachMediaIds updates.
     */
    private final DvirAreaMediaDbHelper dvirSignatureMediaDbHelper;
    private final MediaFileManager parserUtils;
    /**
     * Stores, updates and deletes the pending PDF uploads that failed.
     */
    private final FailedResourceSyncDao failedResourceSyncDbHelper;
    private final String tag = DvirSync.class.getSimpleName();
    /**
     * The application context is kept, rather than the one passed in, and is used to read the
     * report path and locate PDF files.
     */
    private final Context appContext;

    public DvirSync(
            @NotNull Context context,
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull DvirAreaMediaDbHelper dvirSignatureMediaDbHelper,
            @NotNull MediaFileManager parserUtils,
            @NotNull FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(okHttpHelper, apiPath, new ListConverter<>(Dvir.class, gson));

        this.dvirSignatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.parserUtils = parserUtils;
        this.failedResourceSyncDbHelper = failedResourceSyncDbHelper;
        appContext = context.getApplicationContext();
    }

    @NotNull
    private ApiResponse<Dvir> upload(@NotNull Account account, @NotNull Dvir body) {
        RequestBody requestBody = getConverter().toRequestBody(Collections.singletonList(body));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("json", null, requestBody);

        Media signature = body.getSignature();
        File mediaFile;
        RequestBody imageFileBody;
        // The order of the checks matters: the file is created and tested only for a signature
        // that exists and has no server id. In every skip case signature becomes null, so
        // attachMediaIds does nothing.
        if (signature == null || signature.getServerId() != 0L || !(mediaFile = new File(signature.getAbsolutePath())).exists()) {
            signature = null;
        } else {
            imageFileBody = RequestBody.create(ApiClient.Companion.getJpegMediaType(), mediaFile);
            bodyBuilder.addFormDataPart(signature.getName(), signature.getName(), imageFileBody);
        }
        Map<String, String> queryParams = new HashMap<>();
        // _method is POST when the DVIR has server id 0 and PUT otherwise. The call always goes
        // through newPostCall.
        queryParams.put("_method", body.getServerId() == 0L ? "POST" : "PUT");

        Call call = getOkHttpHelper().newPostCall(account, getApiRequestPath(), bodyBuilder.build(), queryParams);
        Response response = getOkHttpHelper().executeCall(call);

        ApiResponse<Dvir> apiResponse = parseSingle(response, account);
        Dvir serverDvir = apiResponse.getBody();
        if (serverDvir != null) attachMediaIds(signature, serverDvir);

        return apiResponse;
    }

    private void attachMediaIds(@Nullable Media localMedia, @NotNull Dvir serverDvir) {
        if (localMedia != null) {
            // Only the single signature is linked: the local row takes the server id and is saved,
            // and the server copy takes the local id.
            Media serverMedia = serverDvir.getSignature();
            if (serverMedia != null) {
                localMedia.setServerId(serverMedia.getServerId());
                serverMedia.setId(localMedia.getId());
                dvirSignatureMediaDbHelper.update(localMedia);
            }
        }
    }

    @Override
    protected void onModelsLoaded(@NotNull List<Dvir> dvirs, @NotNull Account account) {
        FileUtils.INSTANCE.getSignaturesDir();
        Collection<Dvir> localDvirs = new ArrayList<>();
        // DVIRs without a signature are skipped, and each remaining signature is downloaded as
        // PNG.
        for (Dvir dvir : dvirs) {
            if (dvir.getSignature() != null) {
                localDvirs.add(dvir);
            }
        }

        for (Dvir dvir : localDvirs) {
            parserUtils.downloadMedia(dvir.getSignature(), account, Bitmap.CompressFormat.PNG);
        }
    }

    private void postPdf(Dvir dvir, File pdfFile, Account account) {
        // The start time is formatted as an ISO UTC timestamp with milliseconds. It is sent with
        // the inspection type name as form fields next to the PDF part.
        String timestamp = DateTimeParser.isoDateTimeMillisZuluFormat.print(dvir.getStartTime());
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("file", pdfFile.getName(), RequestBody.create(ApiClient.Companion.getPdfMediaType(), pdfFile));
        bodyBuilder.addFormDataPart("dvir-timestamp", timestamp);
        bodyBuilder.addFormDataPart("dvir-type", dvir.getInspectionType().name());

        MultipartBody body = bodyBuilder.build();

        ApiClient okHttpHelper = getOkHttpHelper();
        String urlPath = appContext.getString(R.string.api_dvir_reports);
        // The report path comes from a string resource, not from this service's api path, and an
        // empty query map is passed.
        Call call = okHttpHelper.newPdfPostCall(account, urlPath, body, new HashMap<String, String>());
        Response response = okHttpHelper.executeCall(call);
        // The response is closed without being read, so a failure reaches the caller only as an
        // exception thrown by executeCall.
        response.close();
    }

    @SuppressLint("CheckResult")
    private void uploadPdf(Account account, Dvir dvir) {
        // Only certified DVIRs with a PDF present on disk are uploaded. In any other case nothing
        // is sent and nothing is recorded.
        if (!dvir.isCertified()) return;

        File pdfFile = FileUtils.INSTANCE.getDvirFile(appContext, dvir, account.name);
        if (!pdfFile.exists()) return;

        try {
            postPdf(dvir, pdfFile, account);
        } catch (Exception exception) {
            recordUploadFailure(dvir, pdfFile, exception);
        }
    }

    private void recordUploadFailure(Dvir dvir, File pdfFile, Exception exception) {
        FailedResourceSync failedResourceSync = FailedResourceSync.Companion.createFromDvir(dvir, pdfFile);
        failedResourceSyncDbHelper.insert(failedResourceSync);
        VtReportErrorException exception2 = new VtReportErrorException(tag + ".DVIR PDF upload error", exception);
        ErrorLogger.INSTANCE.logThrowable(exception2);
    }

    @NotNull
    @Override
    public ApiResponse<Dvir> putModel(@NotNull Account account, @NotNull Dvir model) {
        ApiResponse<Dvir> result = upload(account, model);
        Dvir dvir = result.getBody();
        if (dvir != null) {
            // The server copy gets the local row id before the PDF step, so the file lookup and
            // any failure record work with a DVIR that carries the local id.
            dvir.setId(model.getId());
            uploadPdf(account, dvir);
        }
        return result;
    }

    @NotNull
    @Override
    public ApiResponse<Dvir> postModel(@NotNull Account account, @NotNull Dvir model, @Nullable Map<String, String> queryParams) {
        // Same flow as putModel, and the query params are not used.
        ApiResponse<Dvir> result = upload(account, model);
        Dvir dvir = result.getBody();
        if (dvir != null) {
            dvir.setId(model.getId());
            uploadPdf(account, dvir);
        }
        return result;
    }

    public final void retryUpload(@NotNull Account account, @NotNull FailedResourceSync failedResourceSync, @NotNull Dvir dvir) {
        // A retry applies only while the DVIR is still certified and unchanged since the failure
        // was recorded. An edited DVIR, or a missing file, drops the entry.
        boolean shouldRetry = dvir.isCertified()
                && failedResourceSync.getObjectLastChangedDate().isEqual(dvir.getLastChangedDate());

        File pdfFile = new File(failedResourceSync.getAbsolutePath());
        if (!shouldRetry || !pdfFile.exists()) {
            failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
            return;
        }

        try {
            postPdf(dvir, pdfFile, account);
            // The entry is deleted only after postPdf returned without throwing.
            failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
        } catch (Exception exception) {
            // IO and recoverable server errors keep the entry for a later retry
            boolean isIo = (exception instanceof IOException) || (exception.getCause() instanceof IOException);
            // These cases return without touching the entry, so they do not count toward the
            // failure limit.
            if (isIo || exception instanceof RecoverableServerException) {
                return;
            }

            // Other failures are counted. An entry whose count is already 5 is deleted and
            // reported, and below that the count is raised by one and saved. An entry starting at
            // 0 is dropped on its sixth such failure.
            if (failedResourceSync.getNumNonIoFailures() >= 5) {
                failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
                VtReportErrorException exception2 = new VtReportErrorException("Failed to upload DVIR report with server id " + dvir.getServerId() + " after 5 attempts", exception);
                ErrorLogger.INSTANCE.logThrowable(exception2);
                Crashlytics.logException(exception2);
                Log.e(tag, "Error uploading DVIR report", exception);

            } else {
                failedResourceSync.setNumNonIoFailures(failedResourceSync.getNumNonIoFailures() + 1);
                failedResourceSyncDbHelper.update(failedResourceSync);
            }
        }
    }
}
