package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.User;

public final class UserApi2 extends ApiService<User> {
    
    /**
     * User responses hold a single object, so SingleUserConverter wraps it in a list.
     */
    public UserApi2(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new SingleUserConverter(gson, User.class, gson));
    }
}
