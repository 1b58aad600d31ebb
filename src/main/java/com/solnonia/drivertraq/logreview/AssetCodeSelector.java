/*
 * Kotlin one-argument function object that maps an asset to its serial number; the shared INSTANCE
 * holds no state, so one object can serve every caller.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetCodeSelector extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetCodeSelector INSTANCE = new AssetCodeSelector();

    AssetCodeSelector() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        return it.getSerialNumber();
    }
}
