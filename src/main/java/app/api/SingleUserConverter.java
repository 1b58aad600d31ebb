/*
 * Reads a reply holding one JSON user object and returns it as a one-element list, so it fits the
 * list-based ApiService. Parsing uses its own Gson, while serialisation of outgoing lists is
 * inherited from ListConverter with the Gson passed to the superclass.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.model.impl.User;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Parses a response holding a single user into a one-element list. */
final class SingleUserConverter extends ListConverter<User> {
    
    /**
     * Gson used only by parseBody; toJson and toRequestBody use the superclass's Gson.
     */
    final Gson gson3;
    
    SingleUserConverter(Gson gson, Class clazz, Gson gson2) {
        super(clazz, gson2);
        this.gson3 = gson;
    }
    
    @Override
    public List<User> parseBody(Response response) {
        List<User> userList;
        try {
            ResponseBody responseBody = response.body();
            // With no body, a null reader is handed to Gson.
            java.io.Reader json = responseBody != null ? responseBody.charStream() : null;
            User user = gson3.fromJson(json, User.class);
            User[] users = new User[1];
            users[0] = user;
            // Copied into an ArrayList so callers get a mutable list rather than the fixed-size
            // array view.
            userList = new ArrayList<>(Arrays.asList(users));
        } catch (JsonSyntaxException exception) {
            throw new VtParseException("Error parsing MyUser JSON.", exception);
        } finally {
            // Closes the response whether parsing succeeded or threw VtParseException.
            response.close();
        }
        return userList;
    }
}
