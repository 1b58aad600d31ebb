/*
 * Endpoint for terminals that adds nothing to ApiService except a Gson list converter for
 * Terminal.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.Terminal;

public final class TerminalApi extends ApiService<Terminal> {

    public TerminalApi(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(Terminal.class, gson));
    }
}
