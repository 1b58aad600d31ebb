/*
 * Turns an asset into its server id as a string, so a list of assets can be joined into the
 * comma-separated equipment id list of a DVIR history query.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetIdSelector extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetIdSelector INSTANCE = new AssetIdSelector();

    @Override
    public final String invoke(IAsset it) {
        return String.valueOf(it.getServerId());
    }

    AssetIdSelector() {
        super(1);
    }
}
