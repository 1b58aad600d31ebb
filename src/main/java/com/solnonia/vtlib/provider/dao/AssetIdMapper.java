/*
 * Exposes a single reusable Function1 instance, held in INSTANCE, that maps an IAsset to
 * String.valueOf of its id, so 42 becomes "42".
 */
package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IAsset;

final class AssetIdMapper extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final AssetIdMapper INSTANCE;

    @Override
    public final String invoke(IAsset it) {
        return String.valueOf(it.getId());
    }

    AssetIdMapper() {
        super(1);
    }

    static {
        INSTANCE = new AssetIdMapper();
    }
}
