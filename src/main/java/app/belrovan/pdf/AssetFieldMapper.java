package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetFieldMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetFieldMapper INSTANCE = new AssetFieldMapper();

    AssetFieldMapper() {
        super(1);
    }

    /**
     * Maps each asset to its MAC address, returned as is, null included.
     */
    @Override
    public final String invoke(IAsset iAsset) {
        return iAsset.getMacAddress();
    }
}
