package com.solnonia.vtlib.util;

import app.geo.GeoLocation2;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;

final class ResultAssigner implements Consumer<GeoLocation2> {
    @Override
    public final void accept(GeoLocation2 it) {
        // Each emission overwrites the holder with that location's full address.
        holder.element = it.getFullAddress();
    }

    final Ref.ObjectRef holder;

    ResultAssigner(Ref.ObjectRef holder) {
        this.holder = holder;
    }
}
