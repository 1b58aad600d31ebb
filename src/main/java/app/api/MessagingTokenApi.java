/*
 * Sets up an ApiService for MessagingToken models at the given path, with JSON list bodies read
 * and written by ListConverter.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.MessagingToken;

public final class MessagingTokenApi extends ApiService<MessagingToken> {
    public MessagingTokenApi(String apiMessagingTokenPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiMessagingTokenPath, new ListConverter<>(MessagingToken.class, gson));
    }
}
