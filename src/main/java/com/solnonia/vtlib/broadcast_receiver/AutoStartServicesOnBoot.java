/*
 * When the device finishes booting, starts the background services for the active user session,
 * but only if that session has a server id above zero.
 */
package com.solnonia.vtlib.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.di.component.AppComponent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

public final class AutoStartServicesOnBoot extends BroadcastReceiver {

    /**
     * After boot, starts the services of the active user session.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");

        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        // The component and session are looked up for any action; the boot action is checked only
        // afterwards.
        IUserSession userSession = appComponent.getUserSessionManager().getActiveSession();

        // A missing session or a server id of zero or less skips starting the services.
        if ((userSession != null) && (userSession.getPreferenceUtil().getUserServerId() > 0)) {
            // Start services
            if (Intrinsics.areEqual((Object) Intent.ACTION_BOOT_COMPLETED, (Object) intent.getAction())) {
                appComponent.getServiceManager().startServices(userSession);
            }
        }
    }
}
