/*
 * Stateless singleton Function1 that maps an IAsset to its name, with one instance shared through
 * INSTANCE.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameMapper2 extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetNameMapper2 INSTANCE;

    @Override
    public final String invoke(IAsset it) {
        // Passes getName through unchanged, null included.
        return it.getName();
    }

    AssetNameMapper2() {
        super(1);
    }

    static {
        AssetNameMapper2 mapper = new AssetNameMapper2();
        INSTANCE = mapper;
    }
}
