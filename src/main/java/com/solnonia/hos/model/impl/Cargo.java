/*
 * Lists two cargo kinds, property and passenger, as plain constants.
 */
package com.solnonia.hos.model.impl;

public enum Cargo {
    PROPERTY,
    PASSENGER
}
