/*
 * A singleton function object that turns an asset into its local id as a decimal string.
 * UserPreferenceApi uses it as the transform for joinToString.
 */
package app.api;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetIdStringMapper extends Lambda<String> implements Function1<IAsset, String> {
	public static final AssetIdStringMapper instance = new AssetIdStringMapper();

	@Override
	public final String invoke(IAsset asset) {
		return String.valueOf(asset.getId());
	}

	AssetIdStringMapper() {
		// The argument 1 is the function's arity, which matches invoke's single parameter.
		super(1);
	}
}
