/*
 * Each get creates a new BroadcastReceiverSubcomponentBuilder as an inner object of the given
 * DaggerAppComponent, which ties the builder to that component's graph.
 */
package app.di.component;

import app.di.providers.VtBroadcastReceiverSubcomponent;

import javax.inject.Provider;

class BroadcastReceiverSubcomponentProvider implements Provider<VtBroadcastReceiverSubcomponent.Builder> {
    final DaggerAppComponent component;

    BroadcastReceiverSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public VtBroadcastReceiverSubcomponent.Builder get() {
        return this.component.new BroadcastReceiverSubcomponentBuilder();
    }
}
