package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

import org.joda.time.DateTime;

/**
 * One recorded request: its user, URL, timing and byte counts sent and received.
 */
public interface IRequestDataMetric extends IModel {
    String getUser();

    String getUrl();

    DateTime getStartTime();

    DateTime getEndTime();

    long getRequestLength();

    long getCompressedRequestLength();

    long getResponseLength();

    long getCompressedResponseLength();
}
