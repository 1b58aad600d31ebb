/*
 * Reactive predicate that ignores the tick value and passes an item only while automatic day/night
 * mode is enabled in the owning activity's device preferences.
 */
package com.solnonia.vtlib.util;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class DayNightAutoFilter<T> implements Predicate<Long> {
    @Override
    public final boolean test(Long it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return VtActivity.getDevicePrefs(this.owner).isDayNightModeAutoEnabled();
    }

    DayNightAutoFilter(VtActivity owner) {
        this.owner = owner;
    }

    final VtActivity owner;
}
