package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.DvirFormHistory;

import org.jetbrains.annotations.NotNull;

/**
 * Relies entirely on the base service; only the converter's model type is set here.
 */
public final class DvirFormHistorySync extends ApiService<DvirFormHistory> {

    public DvirFormHistorySync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(DvirFormHistory.class, gson));
    }
}
