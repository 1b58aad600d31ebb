/*
 * Supplies DvirAreaMediaDbHelper by passing the context from its provider to
 * ContentProviderModule.provideEventProvider and refusing a null result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvirAreaMediaDbHelperFactory implements Factory<DvirAreaMediaDbHelper> {

    private final Provider<Context> contextProvider;

    public DvirAreaMediaDbHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DvirAreaMediaDbHelperFactory create(Provider<Context> contextProvider) {
        return new DvirAreaMediaDbHelperFactory(contextProvider);
    }

    /**
     * This static path works without a factory instance. A null from
     * ContentProviderModule.provideEventProvider makes checkNotNull throw a NullPointerException
     * with the message shown.
     */
    public static DvirAreaMediaDbHelper provideDvirAreaMediaDbHelper(Context context) {
        return Preconditions.checkNotNull(
                ContentProviderModule.provideEventProvider(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DvirAreaMediaDbHelper get() {
        // Resolves the context again on each call.
        return provideDvirAreaMediaDbHelper(contextProvider.get());
    }
}
