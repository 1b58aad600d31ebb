package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetFieldMapper2 extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetFieldMapper2 INSTANCE = new AssetFieldMapper2();

    AssetFieldMapper2() {
        super(1);
    }

    /**
     * Maps each asset to its serial number, returned as is, null included.
     */
    @Override
    public final String invoke(IAsset iAsset) {
        return iAsset.getSerialNumber();
    }
}
