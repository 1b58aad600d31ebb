/*
 * Each get creates a new TransferSubcomponentBuilder as an inner object of the given
 * DaggerAppComponent.
 */
package app.di.component;

import app.di.providers.TransferSubcomponent;

class TransferSubcomponentProvider implements javax.inject.Provider<TransferSubcomponent.Builder> {
    final DaggerAppComponent component;

    TransferSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public TransferSubcomponent.Builder get() {
        return this.component.new TransferSubcomponentBuilder();
    }
}
