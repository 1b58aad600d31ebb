/*
 * Provides one shared Kotlin Function1 that turns an IAsset into its id as a decimal string
 * through String.valueOf, reused through the static INSTANCE.
 */
package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IAsset;

final class AssetIdFormatter extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final AssetIdFormatter INSTANCE;

    @Override
    public final String invoke(IAsset it) {
        return String.valueOf(it.getId());
    }

    AssetIdFormatter() {
        // The 1 passed to the Kotlin Lambda base is this function's arity: it takes one argument.
        super(1);
    }

    static {
        INSTANCE = new AssetIdFormatter();
    }
}
