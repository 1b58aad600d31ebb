/*
 * Logs one sync request: the object type, the HTTP method, the user server id and when it
 * happened. All fields are fixed at construction, and objectType, timestamp and method must be
 * non-null.
 */
package com.solnonia.vtlib.model.impl;

import app.api.HttpMethod;
import app.request.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class RequestMetric extends Model {

    private final SyncObjectType objectType;

    private final DateTime timestamp;
    private final long userServerId;

    private final HttpMethod method;

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    /**
     * Alias for getTimestamp that returns the same object.
     */
    public final DateTime getRequestDate() {
        return getTimestamp();
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final HttpMethod getMethod() {
        return this.method;
    }

    public final SyncObjectType getObjectType() {
        return this.objectType;
    }

    public RequestMetric(SyncObjectType objectType, DateTime timestamp,
                         long userServerId, HttpMethod method) {
        super();
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        Intrinsics.checkParameterIsNotNull(method, "method");
        this.objectType = objectType;
        this.timestamp = timestamp;
        this.userServerId = userServerId;
        this.method = method;
    }
}
