/*
 * Stateless singleton Function1 that maps an IAsset to its serial number, for code that takes a
 * Kotlin function.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetCodeMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetCodeMapper INSTANCE;

    @Override
    public final String invoke(IAsset it) {
        return it.getSerialNumber();
    }

    AssetCodeMapper() {
        // Declares arity one to Kotlin's Lambda base class.
        super(1);
    }

    static {
        AssetCodeMapper mapper = new AssetCodeMapper();
        INSTANCE = mapper;
    }
}
