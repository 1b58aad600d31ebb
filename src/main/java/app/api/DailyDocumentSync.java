/*
 * Syncs driver daily documents with the server. An upload sends the document as JSON together with
 * its unsent media files in one multipart form, picks the verb from the server id, and, once a
 * response body is parsed, writes the server media ids back into the local media rows. A download
 * drops documents not tied to a daily record and fetches the media of the rest. Media are matched
 * between the request and the response by name.
 */
package app.api;

import android.accounts.Account;

import app.api.adapter.MediaFileManager;
import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class DailyDocumentSync extends ApiService<DriverDailyDocument> {

    private final DailyDocumentMediaDbHelper mediaDbHelper;
    private final MediaFileManager parserUtils;

    public DailyDocumentSync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull DailyDocumentMediaDbHelper dailyDocumentMediaDbHelper,
            @NotNull MediaFileManager parserUtils) {
        // The list converter is bound to DriverDailyDocument. upload uses it to serialize a
        // one-element request list, and the base class uses it to parse responses.
        super(okHttpHelper, apiPath, new ListConverter<>(DriverDailyDocument.class, gson));

        this.mediaDbHelper = dailyDocumentMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    @NotNull
    public ApiResponse<DriverDailyDocument> putModel(@NotNull Account account, @NotNull DriverDailyDocument model) {
        // Create and update share one path. The verb is chosen inside upload from the model's
        // server id, not by which of these two methods is called.
        return upload(account, model);
    }

    @Override
    @NotNull
    public ApiResponse<DriverDailyDocument> postModel(
            @NotNull Account account,
            @NotNull DriverDailyDocument model,
            @Nullable Map<String, String> options) {
        // The options map is not used here.
        return upload(account, model);
    }

    @NotNull
    private ApiResponse<DriverDailyDocument> upload(@NotNull Account account, @NotNull DriverDailyDocument body) {
        RequestBody requestBody = getConverter().toRequestBody(Collections.singletonList(body));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The JSON part carries the document wrapped in a one-element list and has no filename.
        bodyBuilder.addFormDataPart("json", null, requestBody);

        Map<String, Media> mediaMap = new HashMap<>();
        Iterator<Media> iterator = body.getMedia().iterator();
        RequestBody imageFileBody;
        File mediaFile;
        while (iterator.hasNext()) {
            Media media = iterator.next();
            // Only media with server id 0 are sent. Media the server already knows are not
            // re-sent, and a media item whose local file is missing is skipped silently.
            if (media.getServerId() == 0L) {
                mediaFile = new File(media.getAbsolutePath());
                if (mediaFile.exists()) {
                    imageFileBody = RequestBody.create(ApiClient.Companion.getJpegMediaType(), mediaFile);
                    // The media name is the part name, the filename and the mediaMap key used
                    // later in attachMediaIds. Two media with the same name add two parts, but
                    // only the later one stays in mediaMap.
                    bodyBuilder.addFormDataPart(media.getName(), media.getName(), imageFileBody);
                    mediaMap.put(media.getName(), media);
                }
            }
        }

        Map<String, String> queryParams = new HashMap<>();
        // The request is always sent through newPostCall, and the intended verb travels in the
        // _method query parameter: POST for server id 0, PUT otherwise.
        queryParams.put("_method", body.getServerId() == 0L ? "POST" : "PUT");

        Call call = getOkHttpHelper().newPostCall(account, getApiRequestPath(), bodyBuilder.build(), queryParams);
        Response response = getOkHttpHelper().executeCall(call);
        ApiResponse<DriverDailyDocument> apiResponse = parseSingle(response, account);

        // Ids are linked only when a body was parsed, so without one the local media keep server
        // id 0.
        if (apiResponse.getBody() != null) attachMediaIds(mediaMap, apiResponse.getBody());

        return apiResponse;
    }

    private void attachMediaIds(@NotNull Map<String, Media> mediaMap, @NotNull DriverDailyDocument driverDailyDocument) {
        for (Media serverMedia: driverDailyDocument.getMedia()) {
            // Server media that were not sent in this request find no entry and are left as they
            // are.
            Media localMedia = mediaMap.get(serverMedia.getName());
            if (localMedia != null) {
                localMedia.setServerId(serverMedia.getServerId());
                // Ids are exchanged both ways. The local row gets the server id and is saved, and
                // the returned model gets the local row id.
                serverMedia.setId(localMedia.getId());
                mediaDbHelper.update(localMedia);
            }
        }
    }

    @Override
    protected void onModelsLoaded(@NotNull List<DriverDailyDocument> driverDailyDocuments, @NotNull Account account) {
        DriverDailyDocument driverDailyDocument;
        ListIterator<DriverDailyDocument> iterator = driverDailyDocuments.listIterator();
        while (iterator.hasNext()) {
            driverDailyDocument = iterator.next();
            // Documents with a daily id of 0 are removed from the list in place, so the list
            // passed in must support removal.
            if (driverDailyDocument.getDriverDailyId() == 0L) {
                iterator.remove();
                continue;
            }

            for (Media media : driverDailyDocument.getMedia()) {
                MediaFileManager.downloadMedia(parserUtils,media, account, null, 4, null);
            }
        }
    }
}
