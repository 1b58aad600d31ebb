package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetPlateNumberMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetPlateNumberMapper INSTANCE = new AssetPlateNumberMapper();

    AssetPlateNumberMapper() {
        super(1);
    }

    /**
     * Maps each asset to its licence plate (Asset.getMacAddress returns it), returned as is, null included.
     */
    @Override
    public final String invoke(IAsset iAsset) {
        return iAsset.getMacAddress();
    }
}
