/*
 * Maps an asset to its name as a one-argument Kotlin function, with a shared INSTANCE for any
 * caller expecting a Function1 from IAsset to String.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameFunction extends Lambda<String> implements Function1<IAsset, String> {

    public static final AssetNameFunction INSTANCE = new AssetNameFunction();
    AssetNameFunction() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        return it.getName();
    }
}
