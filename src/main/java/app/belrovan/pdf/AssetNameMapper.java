/*
 * A Kotlin one-argument function object that maps an asset to its name. The shared INSTANCE can be
 * reused because it holds no state.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameMapper INSTANCE = new AssetNameMapper();

    AssetNameMapper() {
        // The argument 1 declares the lambda's arity to the Kotlin Lambda base.
        super(1);
    }

    @Override
    public final String invoke(IAsset iAsset) {
        // A null asset throws NullPointerException here.
        return iAsset.getName();
    }
}
