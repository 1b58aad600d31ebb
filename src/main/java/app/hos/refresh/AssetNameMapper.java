/*
 * Singleton function that maps an asset to its name. It can be passed anywhere a one-argument
 * function from IAsset to String is expected.
 */
package app.hos.refresh;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameMapper
        extends Lambda<String>
        implements Function1<IAsset, String> {
    public static final AssetNameMapper INSTANCE;

    @Override
    public final String invoke(IAsset it){
        return it.getName();
    }

    AssetNameMapper() {
        // Arity 1 matches the single IAsset argument that invoke takes.
        super(1);
    }

    static {
        AssetNameMapper localRefreshTimerReceiver = new AssetNameMapper();
        INSTANCE = localRefreshTimerReceiver;
    }
}
