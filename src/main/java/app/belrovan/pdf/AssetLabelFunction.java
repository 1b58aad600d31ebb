/*
 * Builds a display label for an asset from its name and MAC address, through one shared, stateless
 * Kotlin one-argument function.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetLabelFunction extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetLabelFunction INSTANCE = new AssetLabelFunction();
    
    AssetLabelFunction() {
        super(1);
    }
    
    @Override
    public final String invoke(IAsset asset) {
        Intrinsics.checkParameterIsNotNull(asset, "asset");
        // Example: name "Tablet" and address "AA:BB" give "Tablet (AA:BB)"; a null part is printed
        // as "null".
        return asset.getName() + " (" + asset.getMacAddress() + ")";
    }
}
