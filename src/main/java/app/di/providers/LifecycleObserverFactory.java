package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies androidx.lifecycle.B by calling AppModule.provideViewModel with four dependencies.
 */
public final class LifecycleObserverFactory implements e_2<androidx.lifecycle.B> {
    private final a_2<Context> context;

    private final a_2<SyncRequestManager> syncClient;

    private final a_2<DriverDailyUtil> session;

    private final a_2<UserSessionManager> app;

    /**
     * This parameter order puts session before syncClient, which differs from the field
     * declaration order. create() and get() follow this order, and since the two types differ, a
     * swap would not compile.
     */
    public LifecycleObserverFactory(a_2<Context> context,
                                    a_2<DriverDailyUtil> session,
                                    a_2<SyncRequestManager> syncClient,
                                    a_2<UserSessionManager> app) {
        this.context = context;
        this.syncClient = syncClient;
        this.session = session;
        this.app = app;
    }

    @Override
    public androidx.lifecycle.B get() {
        // Each call resolves the four dependencies and builds through the module again.
        return provideLifecycleObserver(context.get(), session.get(), syncClient.get(), app.get());
    }

    public static LifecycleObserverFactory create(a_2<Context> context,
                                                  a_2<DriverDailyUtil> session,
                                                  a_2<SyncRequestManager> syncClient,
                                                  a_2<UserSessionManager> app) {
        return new LifecycleObserverFactory(context, session, syncClient, app);
    }

    public static androidx.lifecycle.B provideLifecycleObserver(Context context, DriverDailyUtil session,
                                                             SyncRequestManager syncClient,
                                                             UserSessionManager app) {
        return k.a(
                AppModule.provideViewModel(context, session, syncClient, app)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
