/*
 * Stores the full address of each emitted reverse-geocoded location in a shared Ref.ObjectRef
 * holder, so the code that created the holder can read it afterwards; a later emission overwrites
 * an earlier one.
 */
package com.solnonia.vtlib.util;

import app.geo.ReverseGeocodedLocation;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;

final class ResultAssigner implements Consumer<ReverseGeocodedLocation> {
    @Override
    public final void accept(ReverseGeocodedLocation it) {
        holder.element = it.getFullAddress();
    }

    final Ref.ObjectRef holder;

    ResultAssigner(Ref.ObjectRef holder) {
        this.holder = holder;
    }
}
