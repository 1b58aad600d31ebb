/*
 * Kotlin one-argument function object that formats an asset as its name followed by its MAC
 * address in parentheses.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameWithId extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameWithId INSTANCE = new AssetNameWithId();

    AssetNameWithId() {
        super(1);
    }

    @Override
    public final String invoke(IAsset asset) {
        // For name Truck 7 and address AA:BB this yields "Truck 7 (AA:BB)"; a null part is
        // concatenated as the text null.
        return asset.getName() + " (" + asset.getMacAddress() + ")";
    }
}
