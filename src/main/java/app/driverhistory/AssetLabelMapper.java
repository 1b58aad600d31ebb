/*
 * Turns an asset into a label made of its asset type's enum name, a space and its own name. The
 * pre-trip DVIR warning note uses the shared INSTANCE as its join transform.
 */
package app.driverhistory;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetLabelMapper extends Lambda<String> implements Function1<IAsset, String> {
    public static final AssetLabelMapper INSTANCE = new AssetLabelMapper();

    AssetLabelMapper() {
        super(1);
    }

    @Override
    public final String invoke(IAsset iAsset) {
        // A null asset throws here, before any label is built.
        Intrinsics.checkParameterIsNotNull(iAsset, "equipment");
        return iAsset.getAssetType().name() + " " + iAsset.getName();
    }
}
