package app.di.component;

import app.hos.main.di.providers.ServiceSubcomponent;

import javax.inject.Provider;

/**
 * Provider for service subcomponent builders. Each get returns a new builder tied to this
 * DaggerAppComponent instance.
 */
class ServiceSubcomponentProvider implements Provider<ServiceSubcomponent.Builder> {
    final DaggerAppComponent component;

    ServiceSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public ServiceSubcomponent.Builder get() {
        return this.component.new ServiceSubcomponentBuilder();
    }
}
