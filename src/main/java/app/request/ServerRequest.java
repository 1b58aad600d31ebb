/*
 * Value object for one server request: a request type, an object type, an optional object id and a
 * timestamp. Equality and hashing use only the type fields and the id, so the timestamp never
 * affects matching.
 */
package app.request;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class ServerRequest {
    private final ServerRequestType requestType;
    private final SyncObjectType objectType;
    private final String objectId;
    private final DateTime timestamp;

    /**
     * objectId is the only argument allowed to be null; the other three are checked.
     */
    public ServerRequest(ServerRequestType requestType, SyncObjectType objectType, String objectId, DateTime timestamp) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        this.requestType = requestType;
        this.objectType = objectType;
        this.objectId = objectId;
        this.timestamp = timestamp;
    }

    public final SyncObjectType getObjectType() {
        return objectType;
    }

    public final ServerRequestType getRequestType() {
        return requestType;
    }

    // A request for ALL object types matches a request for any single object type.
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerRequest)) {
            return false;
        }
        ServerRequest otherRequest = (ServerRequest) other;
        SyncObjectType objectType = this.objectType;
        // The ALL shortcut looks only at this request's objectType, so (FULL_SYNC, ALL, null)
        // equals (FULL_SYNC, X, null) for any other type X, while the reverse call compares X with
        // ALL and returns false.
        if (objectType == otherRequest.objectType || objectType == SyncObjectType.ALL) {
            String objectId = this.objectId;
            if ((objectId == null ? otherRequest.objectId == null : Intrinsics.areEqual((Object) objectId, (Object) otherRequest.objectId))
                    && requestType == otherRequest.requestType) {
                return true;
            }
        }
        return false;
    }

    // The object type is left out because a request for ALL object types equals requests for any
    // single object type.
    @Override
    public int hashCode() {
        int result = requestType.hashCode();
        // A null objectId contributes 0, so two requests of the same type with no id hash alike.
        return result * 31 + (objectId == null ? 0 : objectId.hashCode());
    }
}
