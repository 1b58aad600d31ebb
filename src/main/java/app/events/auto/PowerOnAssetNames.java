/*
 * A Kotlin one-argument function object that maps an asset to its name. PowerOnEvent uses its
 * single shared instance as the transform when joining asset names.
 */
package app.events.auto;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Lambda;

final class PowerOnAssetNames extends Lambda<String> implements kotlin.jvm.functions.Function1<IAsset, String> {
    public static final PowerOnAssetNames instance = new PowerOnAssetNames();

    @Override
    public final String invoke(IAsset it) {
        return it.getName();
    }

    /**
     * super(1) declares the function's arity as one.
     */
    PowerOnAssetNames() {
        super(1);
    }
}
