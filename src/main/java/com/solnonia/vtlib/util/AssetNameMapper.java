/*
 * Kotlin single-argument function object that turns an asset into its name. It can be passed
 * wherever a Function1 mapper is expected, such as the transform of joinToString.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetNameMapper extends Lambda<String> implements Function1<IAsset, String> {
    /**
     * One shared, stateless instance, built once in the static initializer.
     */
    public static final AssetNameMapper instance;

    @Override
    public final String invoke(IAsset it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getName();
    }

    AssetNameMapper() {
        super(1);
    }

    static {
        instance = new AssetNameMapper();
    }
}
