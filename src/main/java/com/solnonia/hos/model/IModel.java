package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.RestState;

import org.joda.time.DateTime;

/**
 * Local and remote ids are kept apart: getId pairs with setLocalId.
 */
public interface IModel {
    long getId();
    void setLocalId(long value);

    long getRemoteId();
    void setRemoteId(long value);

    long getVersion();
    void setVersion(long value);

    RestState getRestState();
    void setRestState(RestState value);

    DateTime getUpdated();
    void setUpdated(DateTime value);

    boolean isEqualTo(Object other);
}
