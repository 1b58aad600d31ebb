/*
 * A serializable name/value pair. getName throws UninitializedPropertyAccessException until name
 * is set, while value may stay null.
 */
package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class AccountProperty extends Model implements Serializable {
    public String name;
    private String value;

    public AccountProperty() {
    }

    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setName(String name) {
        // Rejects null, so once set the name cannot go back to the unset state through this
        // setter.
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public AccountProperty(String name, String value) {
        this();
        Intrinsics.checkParameterIsNotNull(name, "name");
        // This constructor rejects a null value, though setValue later accepts one.
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.name = name;
        this.value = value;
    }
}
