package com.solnonia.vtlib.model.impl;

/**
 * The kind of object a failed resource upload belongs to.
 */
public enum ResourceOwner {
    DRIVER_DAILY,
    DVIR
}
