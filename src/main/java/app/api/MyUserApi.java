/*
 * Sets up an ApiService for User at the given path, whose reply is one user object turned into a
 * one-element list.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.User;

public final class MyUserApi extends ApiService<User> {
    
    public MyUserApi(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new SingleUserConverter(gson, User.class, gson));
    }
}
