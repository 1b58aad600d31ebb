/*
 * Uploads a batch of driver statuses in one request and parses the server's reply as a list.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.DriverStatus;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class DriverStatusSync extends ApiService<DriverStatus> {

    public DriverStatusSync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(DriverStatus.class, gson));
    }

    @NotNull
    public ApiResponse<List<DriverStatus>> uploadStatuses(
            @NotNull Account account,
            @NotNull List<DriverStatus> models) {
        // The whole list is serialized into a single JSON body. Query parameters are null, so no
        // _method value is sent, unlike the multipart uploads.
        RequestBody body = getConverter().toRequestBody(models);
        Call call = getOkHttpHelper().newPostCall(account, getApiRequestPath(), body, null);
        Response response = getOkHttpHelper().executeCall(call);
        return parseList(response, account);
    }
}
