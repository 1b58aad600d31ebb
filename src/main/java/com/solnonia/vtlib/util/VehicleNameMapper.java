/*
 * Kotlin single-argument function object mapping an asset to its name. handleSessionSwitch passes
 * it to joinToString to list the co-driver's current trailers in its remark.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class VehicleNameMapper extends Lambda<String> implements Function1<IAsset, String> {
    /**
     * One shared, stateless instance, built once in the static initializer.
     */
    public static final VehicleNameMapper instance;

    @Override
    public final String invoke(IAsset it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getName();
    }

    VehicleNameMapper() {
        super(1);
    }

    static {
        instance = new VehicleNameMapper();
    }
}
