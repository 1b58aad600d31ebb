/*
 * Holds a time limit and the amount of it used, both Joda Durations, and works out the remaining
 * amount once, when the object is built. Instances cannot be changed after construction. Equality
 * and hashing compare only limit and used, because left follows from them.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Duration;

public final class TriSpan {
    private final Duration left;
    private final Duration limit;
    private final Duration used;

    public TriSpan(Duration limit, Duration used) {
        Intrinsics.checkParameterIsNotNull(limit, "limit");
        Intrinsics.checkParameterIsNotNull(used, "used");
        this.limit = limit;
        this.used = used;
        // left = limit − used: a limit of 11h with 8h used gives 3h, and using more than the limit
        // gives a negative duration, not an error.
        Duration minus = this.limit.minus(this.used);
        Intrinsics.checkExpressionValueIsNotNull((Object) minus, "limit - used");
        this.left = minus;
    }

    public final Duration getLeft() {
        return this.left;
    }

    public final Duration getLimit() {
        return this.limit;
    }

    public final Duration getUsed() {
        return this.used;
    }

    public final Duration getAvailableTime() {
        return getLeft();
    }

    public final Duration getRemainingTime() {
        return getUsed();
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TriSpan) {
                TriSpan triSpan = (TriSpan) other;
                return Intrinsics.areEqual(this.limit, triSpan.limit) && Intrinsics.areEqual(this.used, triSpan.used);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Duration duration = this.limit;
        // Uses the usual multiply-by-31 combination. The null branches cannot run, because the
        // constructor rejects null arguments.
        int hashCode = (duration != null ? duration.hashCode() : 0) * 31;
        Duration duration2 = this.used;
        return hashCode + (duration2 != null ? duration2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TriSpan(limit=" + this.limit + ", used=" + this.used + ")";
    }
}
