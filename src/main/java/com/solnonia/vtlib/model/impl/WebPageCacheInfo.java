/*
 * Holds one cached page's URL, fixed at construction, alongside two Joda-Time timestamps that
 * setters can replace in place; the id goes to the Model superclass.
 */
package com.solnonia.vtlib.model.impl;

import org.joda.time.DateTime;

/**
 * Tracks when a web page was cached and when the cached copy expires.
 */
public final class WebPageCacheInfo extends Model {

    private final String url;

    private DateTime cacheTimestamp;

    private DateTime expiresAt;

    public WebPageCacheInfo(long id, String url, DateTime cacheTimestamp, DateTime expiresAt) {
        // The id is handed to the Model constructor rather than stored in a field here.
        super(id);
        this.url = url;
        this.cacheTimestamp = cacheTimestamp;
        this.expiresAt = expiresAt;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Accepts any DateTime, including null, and nothing checks it against expiresAt.
     */
    public final void setCacheTimestamp(DateTime dateTime) {
        cacheTimestamp = dateTime;
    }

    public final void setExpiresAt(DateTime dateTime) {
        expiresAt = dateTime;
    }

    public final DateTime getCacheTimestamp() {
        return cacheTimestamp;
    }

    public final DateTime getExpiresAt() {
        return expiresAt;
    }
}
