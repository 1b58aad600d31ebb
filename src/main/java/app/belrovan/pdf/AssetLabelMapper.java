/*
 * Stateless singleton Function1 that labels an IAsset with its name followed by its MAC address in
 * parentheses.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetLabelMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetLabelMapper INSTANCE;

    @Override
    public final String invoke(IAsset asset) {
        // String concatenation writes a null name or MAC address as the text "null" rather than
        // failing.
        return asset.getName() + " (" + asset.getMacAddress() + ")";
    }

    AssetLabelMapper() {
        super(1);
    }

    static {
        AssetLabelMapper mapper = new AssetLabelMapper();
        INSTANCE = mapper;
    }
}
