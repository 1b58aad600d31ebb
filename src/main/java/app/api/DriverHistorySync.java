/*
 * Reads driver history records with a filtered GET and runs them through the onModelsLoaded hook
 * before returning them with the raw response.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.model.impl.DriverHistory;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public final class DriverHistorySync extends ApiService<IDriverHistory> {

    public DriverHistorySync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson) {
        // Responses are parsed as DriverHistory objects, while the service itself is typed on the
        // IDriverHistory interface.
        super(okHttpHelper, apiPath, new ListConverter<>(DriverHistory.class, gson));
    }

    @NotNull
    @Override
    public ApiResponse<List<IDriverHistory>> fetchFiltered(@NotNull Account account, @NotNull Map<String, String> queryStringParams) {
        // The filter map is sent as query parameters, and the parsed list is passed to
        // onModelsLoaded before it is wrapped.
        Call call = getOkHttpHelper().newCall(account, getApiRequestPath(), queryStringParams);
        Response httpResponse = getOkHttpHelper().executeCall(call);
        List<IDriverHistory> driverHistory = getConverter().parseResponse(httpResponse);
        this.onModelsLoaded(driverHistory, account);
        return new ApiResponse<>(httpResponse, driverHistory);
    }

}
