/*
 * Syncs DVIR forms. After a filtered GET, each non-template form gets the missing points from the
 * stored template of the same name, and its media are downloaded. An upload first removes passed
 * points that have no media and no comment, then sends the form as JSON with its unsent point
 * media in a multipart form. The upload always goes out as POST, with the real verb in a query
 * parameter. After the response is parsed, point media are matched by name to link server and
 * local ids in the point media table.
 */
package app.api;

import android.accounts.Account;
import android.text.TextUtils;

import app.api.adapter.MediaFileManager;
import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DvirFormSync extends ApiService<DvirForm> {
    /**
     * Used to look up the stored template by form name in mergeTemplateAreas.
     */
    private final DvirFormProvider dvirFormDbHelper;
    /**
     * Saves the local point media rows once their server ids are known.
     */
    private final DvirPointMediaDbHelper dvirPointMediaDbHelper;
    private final MediaFileManager parserUtils;

    public DvirFormSync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull DvirFormProvider dvirFormDbHelper,
            @NotNull DvirPointMediaDbHelper dvirPointMediaDbHelper,
            @NotNull MediaFileManager parserUtils) {
        super(okHttpHelper, apiPath, new ListConverter<>(DvirForm.class, gson));

        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirPointMediaDbHelper = dvirPointMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @NotNull
    @Override
    public ApiResponse<List<DvirForm>> fetchFiltered(@NotNull Account account, @NotNull Map<String, String> queryStringParams) {
        Call call = getOkHttpHelper().newCall(account, getApiRequestPath(), queryStringParams);
        Response httpResponse = getOkHttpHelper().executeCall(call);
        // The parsed result is copied into a new ArrayList, so onModelsLoaded gets a modifiable
        // list of its own.
        List<DvirForm> dvirForms = new ArrayList<>((Collection)getConverter().parseResponse(httpResponse));
        this.onModelsLoaded(dvirForms, account);
        return new ApiResponse<>(httpResponse, dvirForms);
    }

    @NotNull
    @Override
    public ApiResponse<DvirForm> putModel(@NotNull Account account, @NotNull DvirForm model) {
        // Both write paths share upload, and the options map is not used.
        return upload(account, model);
    }

    @NotNull
    @Override
    public ApiResponse<DvirForm> postModel(@NotNull Account account, @NotNull DvirForm model, @Nullable Map<String, String> options) {
        return upload(account, model);
    }

    /**
     * Point media are nested under areas, so every point of every area in the server copy is
     * walked. Only names present in mediaMap, meaning files sent in this request, are linked.
     */
    private void attachMediaIds(@NotNull Map<String, Media> mediaMap, @NotNull DvirForm serverDvirForm) {
        for (DvirArea area : serverDvirForm.getAreas()) {
            for (DvirPoint dvirPoint : area.getDvirPoints())
                for (Media serverMedia: dvirPoint.getMedia()) {
                    Media localMedia = mediaMap.get(serverMedia.getName());
                    if (localMedia != null) {
                        localMedia.setServerId(serverMedia.getServerId());
                        // The local row takes the server id and is saved, and the returned model
                        // takes the local row id.
                        serverMedia.setId(localMedia.getId());
                        dvirPointMediaDbHelper.update(localMedia);
                    }
                }
        }
    }

    @NotNull
    private ApiResponse<DvirForm> upload(@NotNull Account account, @NotNull DvirForm body) {
        // Pruning runs before serialization and changes the passed form itself, so the caller's
        // object also loses those points.
        pruneEmptyPoints(body);

        RequestBody requestBody = getConverter().toRequestBody(Collections.singletonList(body));

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("json", null, requestBody);

        Map<String, Media> mediaMap = new HashMap<>();
        body.setRestState(RestState.DIRTY);
        for (DvirArea area : body.getAreas()) {
            for (DvirPoint dvirPoint : area.getDvirPoints())
                for (Media media : dvirPoint.getMedia()) {
                    // Only media with server id 0 and an existing file are attached. The name
                    // serves as the part name, the filename and the mediaMap key.
                    if (media.getServerId() == 0L) {
                        File mediaFile = new File(media.getAbsolutePath());
                        if (mediaFile.exists()) {
                            RequestBody imageFileBody = RequestBody.create(ApiClient.Companion.getJpegMediaType(), mediaFile);
                            bodyBuilder.addFormDataPart(media.getName(), media.getName(), imageFileBody);
                            mediaMap.put(media.getName(), media);
                        }
                    }
                }
        }

        Map<String, String> queryParams = new HashMap<>();
        // _method is POST for a form with server id 0 and PUT for one the server already has. The
        // HTTP call itself is always made through newPostCall.
        queryParams.put("_method", body.getServerId() == 0L ? "POST" : "PUT");

        Call call = getOkHttpHelper().newPostCall(account, getApiRequestPath(), bodyBuilder.build(), queryParams);
        Response response = getOkHttpHelper().executeCall(call);
        ApiResponse<DvirForm> apiResponse = parseSingle(response, account);

        // Without a parsed body nothing is linked, and the sent media keep server id 0.
        if (apiResponse.getBody() != null) {
            attachMediaIds(mediaMap, apiResponse.getBody());
        }

        return apiResponse;
    }

    @Override
    protected void onModelsLoaded(@NotNull List<DvirForm> dvirForms, @NotNull Account account) {
        // The forms are changed in place, and the list itself is neither resized nor reordered.
        for (int i = 0, size = dvirForms.size(); i < size; i++) {
            DvirForm form = dvirForms.get(i);

            // Template forms are kept as loaded. Only filled-in forms get template points merged
            // in.
            if (!form.isTemplate()) {
                form = mergeTemplateAreas(form);
            }

            // Form-level media are downloaded here. Point-level media are handled in uploadMedia.
            for (Media media : form.getMedia()) {
                MediaFileManager.downloadMedia(parserUtils,media, account, null, 4, null);
            }

            uploadMedia(parserUtils, form, account);
        }
    }

    // Adds the stored template's points that a matching area lacks, as passed tri-state points
    private DvirForm mergeTemplateAreas(DvirForm form) {
        // If no template with this name is stored, the area map stays empty and the form comes
        // back unchanged.
        DvirForm templateForm = dvirFormDbHelper.findByName(form.getName());
        List<DvirArea> templateAreas = templateForm != null ? templateForm.getAreas() : null;

        Map<String, DvirArea> areaMap = new HashMap<>();
        if (templateAreas != null) {
            for (DvirArea templateArea : templateAreas) {
                areaMap.put(templateArea.getName(), templateArea);
            }
        }

        for (DvirArea userDvirArea : form.getAreas()) {
            // Areas are matched by name. A user area with no template counterpart keeps its points
            // as they are.
            if (areaMap.containsKey(userDvirArea.getName())) {
                DvirArea area = areaMap.get(userDvirArea.getName());
                List<DvirPoint> templatePoints = area != null ? area.getDvirPoints() : null;

                // The user's points stay first and missing template points are appended. For
                // example, a template area with points A, B and C and a user area with only A
                // gives A, followed by new passed points B and C.
                List<DvirPoint> mergedPoints = new ArrayList<>(userDvirArea.getDvirPoints());
                Set<String> userPointNames = new HashSet<>();
                for (DvirPoint point : mergedPoints) {
                    userPointNames.add(point.getName());
                }

                if (templatePoints != null) {
                    for (DvirPoint templatePoint : templatePoints) {
                        if (!userPointNames.contains(templatePoint.getName())) {
                            DvirPoint dvirPoint = new DvirPoint();
                            // The new point belongs to the user's area, copies the template's
                            // index and name, and is stamped with the area's last change date.
                            dvirPoint.setDvirAreaId(userDvirArea.getId());
                            dvirPoint.setIndex(templatePoint.getIndex());
                            dvirPoint.setName(templatePoint.getName());
                            dvirPoint.setValue(TriStateValue.PASSED);
                            dvirPoint.setTimestamp(userDvirArea.getLastChangedDate());
                            dvirPoint.setType(DvirPointType.TRISTATE);
                            mergedPoints.add(dvirPoint);
                        }
                    }
                }

                userDvirArea.setDvirPoints(mergedPoints);
            }
        }
        return form;
    }

    // Drops points that passed and have neither media nor a comment
    private DvirForm pruneEmptyPoints(DvirForm form) {
        List<DvirArea> dvirAreas = form.getAreas();
        for (DvirArea dvirArea : dvirAreas) {
            List<DvirPoint> dvirPoints = dvirArea.getDvirPoints();
            List<DvirPoint> nonEmptyDvirPoints = new ArrayList<>();
            for (DvirPoint p : dvirPoints) {
                // A point is dropped only when all three conditions hold: no media, value PASSED
                // and an empty comment. A failed point without media, or a passed point with a
                // comment, is kept.
                if (!(p.getMedia().isEmpty() && TriStateValue.PASSED == p.getValue() && TextUtils.isEmpty(p.getComment()))) {
                    nonEmptyDvirPoints.add(p);
                }
            }
            // Each area gets a new list, while the areas list is the same object that is set back
            // on the form.
            dvirArea.setDvirPoints(new ArrayList<>(nonEmptyDvirPoints));
        }
        form.setAreas(dvirAreas);
        return form;
    }

    /**
     * Every point's media item is passed to MediaFileManager.downloadMedia with the same arguments
     * used for form-level media.
     */
    private void uploadMedia(MediaFileManager mediaFileManager, DvirForm form, Account account) {
        for (DvirArea area : form.getAreas()) {
            for (DvirPoint point : area.getDvirPoints()) {
                for (Media media : point.getMedia()) {
                    MediaFileManager.downloadMedia(mediaFileManager, media, account, null, 4, null);
                }
            }
        }
    }

}
