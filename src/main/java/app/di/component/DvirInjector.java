/*
 * Declares an injector for SelectDvirFormFragment; its builder takes the fragment and an
 * AppComponent.
 */
package app.di.component;

import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;

public interface DvirInjector {

    void injectDvir(SelectDvirFormFragment formFragment);


    interface Builder {
        DvirInjector.Builder setDvir(SelectDvirFormFragment formFragment);

        DvirInjector.Builder setComponent(AppComponent component);

        DvirInjector build();
    }
}
