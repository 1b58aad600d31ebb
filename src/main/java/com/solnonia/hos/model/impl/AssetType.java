/*
 * Lists the three asset kinds: vehicle, trailer and user. The constants carry no data.
 */
package com.solnonia.hos.model.impl;

public enum AssetType {
    Vehicle,
    Trailer,
    User
}
