/*
 * Base class for REST endpoints of one model type. Each request method builds an okhttp Call
 * through ApiClient against apiRequestPath and executes it. The Response then goes to parseList or
 * parseSingle, which decode it with the BodyConverter. Next they run the onModelsLoaded hook,
 * which lets subclasses rewrite the decoded models in place. Finally they wrap the response and
 * models in an ApiResponse. fetchLocalModel helps those hooks resolve a server id to a local
 * record by syncing it first.
 */
package app.api;

import android.accounts.Account;
import android.text.TextUtils;

import app.network.ApiClient;
import app.sync.SyncRepository;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.provider.dao.BaseDao;

import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.List;
import java.util.Map;

public abstract class ApiService<T extends IModel> implements
        MediaFactory<T> {

    private final ApiClient okHttpHelper;
    private final String apiRequestPath;
    private final BodyConverter<List<T>> converter;

    public final String getApiRequestPath() {
        return apiRequestPath;
    }

    protected final BodyConverter<List<T>> getConverter() {
        return converter;
    }

    public final ApiClient getOkHttpHelper() {
        return okHttpHelper;
    }

    public ApiService(ApiClient okHttpHelper, String apiRequestPath, BodyConverter<List<T>> converter) {
        this.okHttpHelper = okHttpHelper;
        this.apiRequestPath = apiRequestPath;
        this.converter = converter;
    }

    /**
     * The query parameters go straight to newCall, and the whole decoded list is returned.
     */
    public ApiResponse<List<T>> fetchAll(Account acct, Map<String, String> queryStringParams) {
        okhttp3.Call call = okHttpHelper.newCall(acct, apiRequestPath, queryStringParams);
        return parseList(okHttpHelper.executeCall(call), acct);
    }

    public ApiResponse<T> fetchById(Account acct, T model) {
        // The model's server id is appended as a path segment. For example, a path of "users" and
        // id 42 gives "users/42".
        String path = apiRequestPath + "/" + model.getServerId();
        return parseSingle(okHttpHelper.executeCall(ApiClient.newGetCall$default(okHttpHelper,
                acct, path, null, 4, null)), acct);
    }

    public ApiResponse<List<T>> fetchByIds(Account acct, Map<String, String> queryStringParams,
                                           List<Long> objectIds) {
        // Ids are joined with "+", so [3, 7] becomes "3+7" and the path ends in "/3+7". An empty
        // list joins to "", which leaves a trailing "/".
        String objectId = TextUtils.join("+", objectIds);

        String path = apiRequestPath + "/" + objectId;
        return parseList(okHttpHelper.executeCall(okHttpHelper.newCall(acct, path,
                        queryStringParams)),
                acct);
    }

    /**
     * The converter always yields a list. The hook sees every decoded model, but only the first is
     * returned, and the body is null when the list is empty.
     */
    protected final ApiResponse<T> parseSingle(Response response, Account acct) {
        List<T> convertedValues = converter.parseBody(response);
        onModelsLoaded(convertedValues, acct);
        return new ApiResponse<T>(response, kotlin.collections.CollectionsKt.firstOrNull(convertedValues));
    }

    /**
     * The page URL is handed to newPageCall as given. No apiRequestPath is prepended here.
     */
    public ApiResponse<List<T>> fetchPage(Account acct, String pageUrl) {
        return parseList(okHttpHelper.executeCall(okHttpHelper.newPageCall(acct, pageUrl)), acct);
    }

    public ApiResponse<List<T>> fetchFiltered(Account acct, Map<String, String> queryStringParams) {
        return null;
    }

    /**
     * The converter serializes lists, so the single model is wrapped in a one-element list. The
     * reply is decoded as a single model.
     */
    public ApiResponse<T> postModel(Account acct, T model, Map<String, String> qsParams) {
        RequestBody body = converter
                .toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(model));
        okhttp3.Call call = okHttpHelper.newPutCall(acct, apiRequestPath, body, qsParams);
        return parseSingle(okHttpHelper.executeCall(call), acct);
    }

    /**
     * The model is wrapped in a one-element list for the converter, like postModel. The result is
     * parsed by parseSingle.
     */
    public ApiResponse<T> putModel(Account acct, T model) {
        RequestBody body = converter.toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(model));
        okhttp3.Call call = okHttpHelper.newPostCall(acct, apiRequestPath, body, null);
        return parseSingle(okHttpHelper.executeCall(call), acct);
    }

    /**
     * The hook runs before the ApiResponse is built, so the returned list already holds any
     * changes made by a subclass.
     */
    protected final ApiResponse<List<T>> parseList(Response response, Account acct) {
        List<T> convertedValues = converter.parseBody(response);
        onModelsLoaded(convertedValues, acct);
        return new ApiResponse<>(response, convertedValues);
    }

    /**
     * Asks the sync to fetch one server id and takes the first model it returns. That model's
     * server id is then looked up in dbHelper. If the sync returns nothing, findByServerId is
     * called with null. A result comes back only if dbHelper can find the record after the sync.
     */
    protected final <R extends IModel> R fetchLocalModel(Account acct, SyncRepository<R> dataSync, BaseDao<R> dbHelper, long objectId, ModelChanges.Builder<R> updateBuilder) {
        List updates = dataSync.fetchModelsById(acct, kotlin.collections.CollectionsKt.listOf(Long.valueOf(objectId)), updateBuilder);
        IModel firstUpdateOrNull = (IModel) kotlin.collections.CollectionsKt.getOrNull(updates, 0);

        Long objectIdToFind = firstUpdateOrNull != null ? Long.valueOf(firstUpdateOrNull.getServerId()) : null;
        return dbHelper.findByServerId(objectIdToFind);
    }

    /**
     * Empty by default. It is called after every decode and before the ApiResponse is created.
     */
    protected void onModelsLoaded(List<T> convertedValues, Account acct) {
    }
}
