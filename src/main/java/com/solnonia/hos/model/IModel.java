/*
 * Base of the models: local id, server id, version number, REST state and last changed date, each
 * with its setter.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.RestState;

import org.joda.time.DateTime;

/**
 * Local and server ids are kept apart: getId pairs with setId.
 */
public interface IModel {
    long getId();
    void setId(long value);

    long getServerId();
    void setServerId(long value);

    long getVersionNum();
    void setVersionNum(long value);

    RestState getRestState();
    void setRestState(RestState value);

    DateTime getLastChangedDate();
    void setLastChangedDate(DateTime value);

    /**
     * Alias of getLastChangedDate with no state of its own.
     */
    default DateTime getLastModDate() { return getLastChangedDate(); }

    boolean canEqual(Object other);
}
