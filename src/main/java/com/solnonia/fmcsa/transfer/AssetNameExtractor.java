/*
 * Kotlin one-argument function object, shared as the single INSTANCE, that maps an IAsset to the
 * value of its getName; super(1) declares arity one.
 */
package com.solnonia.fmcsa.transfer;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameExtractor extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameExtractor INSTANCE = new AssetNameExtractor();

    @Override
    final public String invoke(IAsset it) {
        return it.getName();
    }

    AssetNameExtractor() {
        super(1);
    }
}
