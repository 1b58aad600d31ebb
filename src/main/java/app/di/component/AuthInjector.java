package app.di.component;

import com.solnonia.vtlib.authentication.AuthenticatorFragment;

/**
 * Injects AuthenticatorFragment. The fragment is passed to the builder as well as to injectAuth.
 */
public interface AuthInjector {

    void injectAuth(AuthenticatorFragment login);

    interface Builder {

        Builder setAuth(AuthenticatorFragment login);

        AuthInjector build();
    }
}
