/*
 * Declares an injector for SplashScreenFragment whose builder takes only the fragment.
 */
package app.di.component;

import com.solnonia.hvat.main_activity.SplashScreenFragment;

public interface MainActivityInjector {

    void injectMainActivity(SplashScreenFragment mainActivity);

    interface Builder {

        Builder setMainActivity(SplashScreenFragment mainActivity);

        MainActivityInjector build();
    }
}
