/*
 * Exposes asset statuses as read-only. Fetching uses the inherited list conversion, while
 * putModel, postModel and delete each throw NotImplementedError without sending a request.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.AssetStatus;

import java.util.Map;

import kotlin.NotImplementedError;

public final class AssetStatusSync
        extends ApiService<AssetStatus>
{
    @Override
    public ApiResponse<AssetStatus> putModel(
            Account account,
            AssetStatus model) {
        // NotImplementedError is a Kotlin Error, not an Exception, so callers that catch only
        // Exception will not stop it.
        throw new NotImplementedError("Create is not implemented for AssetStatus");
    }

    @Override
    public ApiResponse<AssetStatus> postModel(
            Account account,
            AssetStatus model,
            Map<String, String> properties) {
        // Rejected for every account and model alike; the properties map is never read.
        throw new NotImplementedError("Update is not implemented for AssetStatus");
    }

    public ApiResponse<AssetStatus> delete(
            Account account,
            AssetStatus model) {
        throw new NotImplementedError("Delete is not implemented for AssetStatus");
    }

    public AssetStatusSync(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<AssetStatus>(AssetStatus.class, gson));
    }
}
