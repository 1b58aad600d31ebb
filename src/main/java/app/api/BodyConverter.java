/*
 * Converts between OkHttp responses or request bodies and values of type T.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.Response;

public interface BodyConverter<T> {
    
    T parseResponse(Response response);
    
    T parseBody(Response response);
    
    RequestBody toRequestBody(T data);
}
