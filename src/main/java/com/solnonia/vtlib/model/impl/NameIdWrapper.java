/*
 * Fixed pair of a display name and an id with value equality. Two wrappers are equal when both the
 * name and the id match, and hashCode and toString use the same two fields.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

public final class NameIdWrapper {

    private final long id;

    private final String name;

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public NameIdWrapper(String name, long id) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        this.id = id;
    }

    public String toString() {
        return "NameIdWrapper(name=" + this.name + ", id=" + this.id + ")";
    }

    public int hashCode() {
        String name = this.name;
        int result = (name != null ? name.hashCode() : 0) * 31;
        long id = this.id;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, a name
        // hash h with id 5 gives 31*h + 5.
        return result + (int) (id ^ id >>> 32);
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NameIdWrapper) {
                NameIdWrapper other = (NameIdWrapper) o;
                if (Intrinsics.areEqual(name, other.name)
                        && other.id == this.id) return true;
            }
            return false;
        }
        return true;
    }
}
