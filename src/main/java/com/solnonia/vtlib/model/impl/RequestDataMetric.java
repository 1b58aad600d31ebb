/*
 * Records one network request: its URL, the user, start and end time, and the request and response
 * sizes before and after compression, read through IRequestDataMetric. Every value is set once in
 * the constructor and never changes after that.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IRequestDataMetric;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class RequestDataMetric extends Model implements IRequestDataMetric {

    private final String url;

    private final DateTime startTimestamp;

    private final DateTime endTimestamp;

    /**
     * Never null: a null userName is stored as an empty string.
     */
    private final String user;
    private final long compressedResponseLength;
    private final long requestLength;
    private final long compressedRequestLength;
    private final long responseLength;

    @Override
    public long getResponseLength() {
        return this.responseLength;
    }

    @Override
    public DateTime getEndTime() {
        return this.endTimestamp;
    }

    @Override
    public String getUser() {
        return this.user;
    }

    @Override
    public long getCompressedRequestLength() {
        return this.compressedRequestLength;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public long getRequestLength() {
        return this.requestLength;
    }

    @Override
    public DateTime getStartTime() {
        return this.startTimestamp;
    }

    @Override
    public long getCompressedResponseLength() {
        return this.compressedResponseLength;
    }

    /**
     * The length arguments come in the order compressed request, request, compressed response,
     * response. The compressed size of each pair comes first, so swapping them silently stores
     * wrong sizes.
     */
    public RequestDataMetric(String url, String userName, DateTime startTimestamp,
                             DateTime endTimestamp, long compressedRequestLength,
                             long requestLength, long compressedResponseLength, long responseLength) {
        super();
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(startTimestamp, "startTimestamp");
        Intrinsics.checkParameterIsNotNull(endTimestamp, "endTimestamp");
        this.url = url;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.compressedRequestLength = compressedRequestLength;
        this.requestLength = requestLength;
        this.compressedResponseLength = compressedResponseLength;
        this.responseLength = responseLength;
        String user;
        // Keeps getUser from returning null, while url and both timestamps must already be
        // non-null.
        if (userName == null) {
            user = "";
        } else {
            user = userName;
        }
        this.user = user;
    }
}
