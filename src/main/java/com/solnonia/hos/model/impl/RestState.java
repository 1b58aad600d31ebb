package com.solnonia.hos.model.impl;

/**
 * Sync state of a stored model: NONE in step with the server, DIRTY to upload, DELETING to
 * delete on the server.
 */
public enum RestState {
    NONE,
    DIRTY,
    DELETING
}
