package com.solnonia.vtlib.form.model;

/**
 * Kind of answer a DVIR point takes; TRISTATE is ok, defective or not checked.
 */
public enum DvirPointType {
    TRISTATE
}
