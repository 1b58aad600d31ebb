package app.di.component;

import com.solnonia.vtlib.authentication.LoginFragment;

/**
 * Injects LoginFragment. The fragment is passed to the builder as well as to injectAuth.
 */
public interface AuthInjector {

    void injectAuth(LoginFragment login);

    interface Builder {

        Builder setAuth(LoginFragment login);

        AuthInjector build();
    }
}
