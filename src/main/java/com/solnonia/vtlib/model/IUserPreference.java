/*
 * Contract for one stored preference: key, PrefType, typed value readers, owner ids, and
 * withLongValue and withStringValue returning a preference with the new value.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.PrefType;

import java.io.Serializable;

public interface IUserPreference extends IModel, Serializable {
    boolean getBooleanValue();

    int getIntValue();

    String getKey();

    long getLongValue();

    String getStringValue();

    PrefType getType();

    IUserPreference withLongValue(long value);

    IUserPreference withStringValue(String value);

    long getUserServerId();

    long getUserId();
}
