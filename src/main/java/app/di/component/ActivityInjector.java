/*
 * Declares an injector for VbusConnectDialog whose builder takes the dialog and an AppComponent
 * before build.
 */
package app.di.component;

import app.vbus.dialog.VbusConnectDialog;

public interface ActivityInjector {

    void injectActivity(VbusConnectDialog vbusConnectActivity);

    interface Builder {
        ActivityInjector.Builder setActivity(VbusConnectDialog vbusConnectActivity);

        ActivityInjector.Builder setComponent(AppComponent component);

        ActivityInjector build();
    }
}
