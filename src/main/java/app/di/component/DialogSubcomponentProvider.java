/*
 * Each get creates a new DialogSubcomponentBuilder as an inner object of the given
 * DaggerAppComponent.
 */
package app.di.component;

import app.di.providers.DialogSubcomponent;

class DialogSubcomponentProvider implements javax.inject.Provider<DialogSubcomponent.Builder> {
    final DaggerAppComponent component;

    DialogSubcomponentProvider(DaggerAppComponent component) {
        this.component = component;
    }


    @Override
    public DialogSubcomponent.Builder get() {
        return this.component.new DialogSubcomponentBuilder();
    }
}
