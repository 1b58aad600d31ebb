package com.solnonia.vtlib.model.impl;

/**
 * Who sends the emails of logs and DVIRs: the server, or the device's own mail app.
 */
public enum EmailServiceProvider {
    SERVER,
    DEVICE
}
