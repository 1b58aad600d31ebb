/*
 * Each get creates a new VbusServiceSubcomponentBuilder as an inner object of the given
 * DaggerAppComponent, which ties it to that graph.
 */
package app.di.component;

import app.di.providers.VbusServiceSubcomponent;

import javax.inject.Provider;

class VbusServiceSubcomponentProvider implements Provider<VbusServiceSubcomponent.Builder> {
    final DaggerAppComponent component;

    VbusServiceSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public VbusServiceSubcomponent.Builder get() {
        return this.component.new VbusServiceSubcomponentBuilder();
    }
}
