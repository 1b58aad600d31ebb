package com.solnonia.vtlib.model.impl;

/**
 * Type of a user preference value, which is always stored as text.
 */
public enum PrefType {
    STRING_PREF,
    BOOL_PREF,
    INT_PREF,
    LONG_PREF
}
