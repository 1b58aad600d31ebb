package app.api;

import h.M;
import h.N;

/**
 * Converts between a typed value and the request and response bodies of one service.
 */
public interface BodyConverter<T> {
    
    T parseResponse(N response);
    
    T parseBody(N response);
    
    M toRequestBody(T data);
}
