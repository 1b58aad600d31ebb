package app.events.auto;

import com.solnonia.hos.model.IAsset;

import kotlin.f.b.l;

/**
 * Maps an asset to its name; holds no state, so one shared instance serves.
 */
final class PowerOnAssetNames extends l<String> implements kotlin.f.a.b_2<IAsset, String> {
    public static final PowerOnAssetNames instance = new PowerOnAssetNames();

    @Override
    public final String a(IAsset it) {
        return it.getName();
    }

    PowerOnAssetNames() {
        super(1);
    }
}
