/*
 * Syncs work orders together with their job sites and media. uploadWorkOrder sends one multipart
 * POST holding the work order JSON plus each media file not yet on the server, and saveMediaIds
 * then copies the server's media ids back into the local media store. On download, onModelsLoaded
 * swaps each job site server id for a local id, fetching the job site when needed. It drops work
 * orders whose job site cannot be found and starts a download for each media item of the rest.
 */
package app.api;

import android.accounts.Account;

import app.api.adapter.MediaFileManager;
import app.network.ApiClient;
import app.sync.JobSiteSync;

import com.google.gson.Gson;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;

import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;

public final class WorkOrderSync
        extends ApiService<WorkOrder>
{
    private final JobSiteProvider jobSiteDbHelper;
    private final JobSiteSync jobSiteSync;
    private final WorkOrderMediaDbHelper workOrderMediaDbHelper;
    private final MediaFileManager parserUtils;
    
    public WorkOrderSync(
            String apiPath,
            ApiClient okHttpHelper,
            Gson gson,
            JobSiteProvider jobSiteDbHelper,
            JobSiteSync jobSiteSync,
            WorkOrderMediaDbHelper workOrderMediaDbHelper,
            MediaFileManager parserUtils) {
        super(okHttpHelper, apiPath, new ListConverter<WorkOrder>(WorkOrder.class, gson));
        this.jobSiteDbHelper = jobSiteDbHelper;
        this.jobSiteSync = jobSiteSync;
        this.workOrderMediaDbHelper = workOrderMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    public ApiResponse<List<WorkOrder>> fetchFiltered(
            Account account,
            Map<String, String> queryStringParams) {
        Response response = getOkHttpHelper().executeCall(getOkHttpHelper().newCall(account, getApiRequestPath(), queryStringParams));
        List workOrder = (List)getConverter().parseResponse(response);
        // Models are rewritten before the ApiResponse is built, so work orders without a job site
        // never reach the caller.
        onModelsLoaded((List<WorkOrder>)workOrder, account);
        return new ApiResponse<List<WorkOrder>>(response, (List<WorkOrder>)workOrder);
    }

    @Override
    public ApiResponse<WorkOrder> postModel(
            Account account,
            WorkOrder model,
            Map<String, String> queryStringParams) {
        return uploadWorkOrder(account, model);
    }

    private final ApiResponse<WorkOrder> uploadWorkOrder(Account account, WorkOrder workOrder) {
        // The converter works on lists, so the work order is wrapped in a one-element list before
        // it becomes the "json" part.
        RequestBody workOrderRequestBody = getConverter().toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(new WorkOrder[]{workOrder}));
        okhttp3.MultipartBody.Builder bodyBuilder = new okhttp3.MultipartBody.Builder();
        bodyBuilder.setType(okhttp3.MultipartBody.FORM);
        bodyBuilder.addFormDataPart("json", null, workOrderRequestBody);
        HashMap<String, Media> mediaMap = new HashMap<String, Media>();
        // Only media that is not on the server yet is attached as a file part.
        for (Media media : workOrder.getMedia()) {
            if (media.getServerId() != 0L) continue;
            File file = new File(media.getAbsolutePath());
            if (!file.exists()) continue;
            bodyBuilder.addFormDataPart(media.getName(), media.getName(), RequestBody.create(ApiClient.Companion.getJpegMediaType(), file));
            // mediaMap is keyed by media name, the same name used as the form field, so the reply
            // can be matched back in saveMediaIds. Two media with the same name leave only the
            // last one in the map.
            mediaMap.put(media.getName(), media);
        }
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // The HTTP method stays POST; the intended verb goes in _method, POST for a work order
        // with server id 0 and PUT otherwise.
        queryParams.put("_method", workOrder.getServerId() == 0L ? "POST" : "PUT");
        // The offset is taken for the current instant, so daylight saving time counts. Integer
        // division truncates toward zero: UTC-5 gives -18000000 ms, so "-5", and UTC+5:30 gives
        // 19800000 ms, so "5".
        DateTime now = new DateTime();
        // Local UTC offset in whole hours.
        queryParams.put("timezone", Integer.toString(TimeZone.getDefault().getOffset(now.getMillis()) / 3600000));
        ApiClient okHttpHelper = getOkHttpHelper();
        okhttp3.Call requestCall = okHttpHelper.newPostCall(account, getApiRequestPath(), bodyBuilder.build(), queryParams);
        ApiResponse<WorkOrder> workOrderApiResponse = parseSingle(okHttpHelper.executeCall(requestCall), account);
        WorkOrder parsedWorkOrder = workOrderApiResponse.getBody();
        if (parsedWorkOrder != null) {
            // Skipped when the response had no parsed body; new media then keep server id 0 and
            // are attached again on the next upload.
            saveMediaIds(mediaMap, parsedWorkOrder);
        }
        return workOrderApiResponse;
    }

    private final void saveMediaIds(Map<String, Media> mediaMap, WorkOrder workOrder) {
        for (Media media : workOrder.getMedia()) {
            Media workOrderMedia = mediaMap.get(media.getName());
            if (workOrderMedia == null) continue;
            // The local media row gains the server id, the returned media gains the local id, and
            // the local row is saved.
            workOrderMedia.setServerId(media.getServerId());
            media.setId(workOrderMedia.getId());
            workOrderMediaDbHelper.update(workOrderMedia);
        }
    }

    @Override
    protected void onModelsLoaded(List<WorkOrder> convertedValues, Account account) {
        JobSite jobSite;
        ArrayList workOrderToRemove;
        // Work orders to drop are collected first and removed after the loop, since removing from
        // convertedValues while iterating over it could throw ConcurrentModificationException.
        workOrderToRemove = new ArrayList();
        for (WorkOrder workOrder : convertedValues) {
            jobSite = this.jobSiteDbHelper.findByServerId(workOrder.getJobSiteId());
            if (jobSite == null) {
                ModelChanges.Builder modelChanges = new ModelChanges.Builder<>();
                jobSite = this.fetchLocalModel(account, this.jobSiteSync, this.jobSiteDbHelper, workOrder.getJobSiteId(), modelChanges);
            }
            if (jobSite == null) {
                workOrderToRemove.add(workOrder);
                continue;
            }
            workOrder.setJobSiteId(jobSite.getId());
            for (Media media : workOrder.getMedia()) {
                // Media downloads start only for work orders that kept their job site.
                this.parserUtils.downloadMedia(media, account, null);
            }
        }
        convertedValues.removeAll(workOrderToRemove);
    }
}
