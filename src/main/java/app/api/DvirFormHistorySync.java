package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.DvirFormHistory;

import org.jetbrains.annotations.NotNull;

import android.accounts.Account;

import java.util.List;
import java.util.Map;

/**
 * Relies on the base service; the converter's model type is set here, and the filtered history
 * list is a GET with the filter parameters.
 */
public final class DvirFormHistorySync extends ApiService<DvirFormHistory> {

    public DvirFormHistorySync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(DvirFormHistory.class, gson));
    }

    @NotNull
    @Override
    public ApiResponse<List<DvirFormHistory>> fetchFiltered(@NotNull Account account, @NotNull Map<String, String> queryStringParams) {
        return fetchAll(account, queryStringParams);
    }
}
