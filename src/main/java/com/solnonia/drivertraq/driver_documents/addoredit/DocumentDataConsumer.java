/*
 * Fills the fragment's address and city fields from a reverse-geocoded location. When that
 * location also has a state, the consumer selects the state in the spinner and records it on the
 * fragment.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import app.geo.ReverseGeocodedLocation;
import com.solnonia.hos.model.impl.State;

final class DocumentDataConsumer<T> implements io.reactivex.functions.Consumer<ReverseGeocodedLocation> {
  final DocumentEditFragment fragment;

  @Override
  public final void accept(ReverseGeocodedLocation it) {
    DocumentEditFragment.getAddressEt(this.fragment).setText(it.getFullAddress());
    DocumentEditFragment.getCityEt(this.fragment).setText(it.getCity());
    State state = it.getState();
    if (state != null) {
      // The spinner position is the state's index in State.values(), so the correct entry is
      // selected only if the spinner lists states in enum order.
      DocumentEditFragment.getStateSpinner(this.fragment).setSelection(kotlin.collections.ArraysKt.indexOf(State.values(), state));
      DocumentEditFragment.setSelectedState(this.fragment, state);
    }

  }

  DocumentDataConsumer(DocumentEditFragment fragment) {
    this.fragment = fragment;
  }
}
