/*
 * Adapts an asset lookup to Kotlin's untyped Function1. invoke unboxes the incoming number to a
 * long, and getAsset asks the asset provider of the owning DriverDailyProvider to find the IAsset
 * with that id.
 */
package com.solnonia.vtlib.provider.dao;

import android.database.Cursor;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DriverDaily;

final class AssetLookupFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    final DriverDailyProvider owner;
    final Cursor cursor;
    final DriverDaily daily;

    @Override
    public Object invoke(Object assetId) {
        // The argument must be a Number: any other type fails with ClassCastException, and null
        // fails with NullPointerException.
        return this.getAsset(((Number) assetId).longValue());
    }

    public final IAsset getAsset(long assetId) {
        return DriverDailyProvider.getAssetProvider(this.owner).findById(Long.valueOf(assetId));
    }

    AssetLookupFunction(DriverDailyProvider owner, Cursor cursor, DriverDaily daily) {
        super(1);
        this.owner = owner;
        this.cursor = cursor;
        this.daily = daily;
    }
}
