/*
 * Declares one injector that fills both LoginTaskActivityDialog and AppAccountAuthenticator; its
 * builder takes no inputs.
 */
package app.di.component;

import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.vtlib.authentication.authenticator.AppAccountAuthenticator;

public interface LoginTaskInjector {

    void injectLoginDialog(LoginTaskActivityDialog loginTaskDialog);
    void injectAuthenticator(AppAccountAuthenticator accountAuthenticator);

    interface Builder {
        LoginTaskInjector build();
    }
}
