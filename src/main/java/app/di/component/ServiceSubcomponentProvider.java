/*
 * Each get creates a new ServiceSubcomponentBuilder as an inner object of the given
 * DaggerAppComponent, which ties it to that graph.
 */
package app.di.component;

import app.di.providers.VtServiceSubcomponent;

import javax.inject.Provider;

class ServiceSubcomponentProvider implements Provider<VtServiceSubcomponent.Builder> {
    final DaggerAppComponent component;

    ServiceSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public VtServiceSubcomponent.Builder get() {
        return this.component.new ServiceSubcomponentBuilder();
    }
}
