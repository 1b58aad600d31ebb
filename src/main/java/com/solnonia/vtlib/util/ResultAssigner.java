package com.solnonia.vtlib.util;

import core.app.geo.GeoLocation;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;

final class ResultAssigner<T> implements Consumer<GeoLocation> {
    @Override
    public final void accept(GeoLocation it) {
        // Each emission overwrites the holder with that location's full address.
        holder.element = it.getFullAddress();
    }

    final Ref.ObjectRef holder;

    ResultAssigner(Ref.ObjectRef holder) {
        this.holder = holder;
    }
}
