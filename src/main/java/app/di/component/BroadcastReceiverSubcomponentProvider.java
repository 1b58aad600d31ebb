package app.di.component;

import app.hos.main.di.providers.BroadcastReceiverSubcomponent;

import javax.inject.Provider;

/**
 * Provider for broadcast receiver subcomponent builders. Each get creates a fresh builder as an
 * inner instance of this DaggerAppComponent.
 */
class BroadcastReceiverSubcomponentProvider implements Provider<BroadcastReceiverSubcomponent.Builder> {
    final DaggerAppComponent component;

    BroadcastReceiverSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public BroadcastReceiverSubcomponent.Builder get() {
        return this.component.new BroadcastReceiverSubcomponentBuilder();
    }
}
