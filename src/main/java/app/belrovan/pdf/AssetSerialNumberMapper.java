/*
 * A Kotlin one-argument function object that maps an asset to its serial number. It keeps no
 * state, so the single INSTANCE serves every caller.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetSerialNumberMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetSerialNumberMapper INSTANCE = new AssetSerialNumberMapper();

    AssetSerialNumberMapper() {
        // Arity one matches the single IAsset parameter of invoke.
        super(1);
    }

    @Override
    public final String invoke(IAsset iAsset) {
        return iAsset.getSerialNumber();
    }
}
