/*
 * A Function1 predicate over assets that returns true for those whose asset type equals the
 * constructor's type. The boxing in invoke is the only difference from calling matchesType
 * directly.
 */
package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetTypeFilter3 extends Lambda<Boolean> implements Function1<IAsset, Boolean> {
    final AssetType assetType;

    AssetTypeFilter3(AssetType assetType) {
        super(1);
        this.assetType = assetType;
    }

    @Override
    public Boolean invoke(IAsset iAsset) {
        return Boolean.valueOf(matchesType(iAsset));
    }

    public final boolean matchesType(IAsset iAsset) {
        // Uses ==, not equals, so a null asset type matches only a filter created with a null
        // type.
        return iAsset.getAssetType() == this.assetType;
    }
}
