package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

import org.joda.time.DateTime;

/**
 * One recorded request: its timing, method, URL and byte counts sent and received.
 */
public interface IRequestDataMetric extends IModel {
    long getBytesReceived();

    long getBytesSent();

    long getDurationMs();

    DateTime getEndTime();

    String getMethod();

    long getRequestSize();

    DateTime getStartTime();

    String getUrl();
}
