/*
 * A one-argument Kotlin function object that maps an IAsset to its name; DriverLogFormDialog uses
 * the shared INSTANCE to join trailer names.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameSelector extends Lambda<String> implements Function1<IAsset, String> {

    public static final AssetNameSelector INSTANCE = new AssetNameSelector();

    AssetNameSelector() {
        super(1);
    }

    @Override
    public final String invoke(IAsset it) {
        // A null asset throws NullPointerException here.
        return it.getName();
    }
}
