/*
 * Chains two module outputs into a DvirPointProvider. A DvirPointMediaDbHelper from its provider
 * is passed, together with a context, into ContentProviderModule.provideEventSyncProvider, and a
 * null result is rejected.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds DvirPointProvider from a context and a point media helper. Both providers are resolved
 * on every get(), so any scoping is left to them and the module.
 */
public final class DvirPointProviderFactory implements Factory<DvirPointProvider> {

    private final Provider<Context> contextProvider;

    private final Provider<DvirPointMediaDbHelper> dbHelperProvider;

    public DvirPointProviderFactory(Provider<Context> contextProvider, Provider<DvirPointMediaDbHelper> dbHelperProvider) {
        this.contextProvider = contextProvider;
        this.dbHelperProvider = dbHelperProvider;
    }

    public static DvirPointProviderFactory create(Provider<Context> contextProvider, Provider<DvirPointMediaDbHelper> dbHelperProvider) {
        return new DvirPointProviderFactory(contextProvider, dbHelperProvider);
    }

    /**
     * Returns the DvirPointProvider that ContentProviderModule.provideEventSyncProvider builds
     * from the context and helper. A null from there makes checkNotNull throw a
     * NullPointerException.
     */
    public static DvirPointProvider provideDbHelper(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        return Preconditions.checkNotNull(
                ContentProviderModule.provideEventSyncProvider(context, dvirPointMediaDbHelper),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DvirPointProvider get() {
        // The context is resolved before the helper, and both come from their providers again on
        // each call.
        return provideDbHelper(contextProvider.get(), dbHelperProvider.get());
    }
}
