/*
 * Maps an asset to its serial number through one shared, stateless Kotlin one-argument function
 * instance.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetCodeFunction extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetCodeFunction INSTANCE = new AssetCodeFunction();
    
    AssetCodeFunction() {
        super(1);
    }
    
    @Override
    public final String invoke(IAsset it) {
        // A null asset fails here with an exception before getSerialNumber is called.
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getSerialNumber();
    }
}
