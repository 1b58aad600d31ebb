/*
 * Dagger factory that builds a ViewModel on demand. get() resolves four Provider fields and hands
 * the values to provideLifecycleObserver, which delegates to the module method and rejects a null
 * result.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies androidx.lifecycle.ViewModel by calling AppModule.provideViewModel with four dependencies.
 */
public final class DriverLogFormViewModelFactory implements Factory<androidx.lifecycle.ViewModel> {
    private final Provider<Context> context;

    private final Provider<SyncRequestManager> syncClient;

    private final Provider<DriverDailyUtil> session;

    private final Provider<UserSessionManager> app;

    /**
     * Arguments come in the order context, session, syncClient, app, which is not the field order.
     * create and get() use this same order, and since all four types differ, a misordered call
     * fails to compile.
     */
    public DriverLogFormViewModelFactory(Provider<Context> context,
                                    Provider<DriverDailyUtil> session,
                                    Provider<SyncRequestManager> syncClient,
                                    Provider<UserSessionManager> app) {
        this.context = context;
        this.syncClient = syncClient;
        this.session = session;
        this.app = app;
    }

    @Override
    public androidx.lifecycle.ViewModel get() {
        // Each call resolves all four providers again and calls the module method again. This
        // class keeps no ViewModel instance, so any reuse depends on how the Provider values
        // behave.
        return provideLifecycleObserver(context.get(), session.get(), syncClient.get(), app.get());
    }

    public static DriverLogFormViewModelFactory create(Provider<Context> context,
                                                  Provider<DriverDailyUtil> session,
                                                  Provider<SyncRequestManager> syncClient,
                                                  Provider<UserSessionManager> app) {
        return new DriverLogFormViewModelFactory(context, session, syncClient, app);
    }

    public static androidx.lifecycle.ViewModel provideLifecycleObserver(Context context, DriverDailyUtil session,
                                                             SyncRequestManager syncClient,
                                                             UserSessionManager app) {
        // If AppModule.provideViewModel returns null, checkNotNull throws a NullPointerException
        // with the message below, so callers of get() never receive null.
        return Preconditions.checkNotNull(
                AppModule.provideViewModel(context, session, syncClient, app)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
