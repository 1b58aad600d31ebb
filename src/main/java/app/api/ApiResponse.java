/*
 * Pairs the raw okhttp Response with the body decoded from it. The two fields are set once, and
 * equality and hashing compare both.
 */
package app.api;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ApiResponse<T> {

    private final Response rawResponse;
    private final T body;

    public final T getBody() {
        return this.body;
    }

    public final Response getRawResponse() {
        return this.rawResponse;
    }

    public ApiResponse(Response rawResponse, T body) {
        this.rawResponse = rawResponse;
        this.body = body;
    }

    /**
     * Both fields are compared null-safely, so two responses that are both missing a body can
     * still be equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiResponse) {
                ApiResponse otherResponse = (ApiResponse) other;
                if (Intrinsics.areEqual(this.rawResponse, otherResponse.rawResponse) && Intrinsics.areEqual(this.body, otherResponse.body)) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "VtResponseBody(rawResponse=" + this.rawResponse + ", body=" + this.body + ")";
    }

    /**
     * Combines the two hashes as 31 * hash(rawResponse) + hash(body), with null counting as 0.
     * When both fields are null the result is 0.
     */
    @Override
    public int hashCode() {
        Response response = this.rawResponse;
        int result = (response != null ? response.hashCode() : 0) * 31;
        Object responseBody = this.body;
        return result + (responseBody != null ? responseBody.hashCode() : 0);
    }
}
