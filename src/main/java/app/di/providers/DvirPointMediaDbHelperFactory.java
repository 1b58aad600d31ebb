/*
 * Supplies DvirPointMediaDbHelper by passing the context from its provider to
 * ContentProviderModule.provideSessionProvider and refusing a null result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvirPointMediaDbHelperFactory implements Factory<DvirPointMediaDbHelper> {

    private final Provider<Context> contextProvider;

    public DvirPointMediaDbHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DvirPointMediaDbHelperFactory create(Provider<Context> contextProvider) {
        return new DvirPointMediaDbHelperFactory(contextProvider);
    }

    /**
     * This static path serves callers that already hold a context. A null from the module makes
     * checkNotNull throw a NullPointerException with the message below.
     */
    public static DvirPointMediaDbHelper provideProvider(Context context) {
        return Preconditions.checkNotNull(
                ContentProviderModule.provideSessionProvider(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DvirPointMediaDbHelper get() {
        // The context is resolved again on every call.
        return provideProvider(contextProvider.get());
    }
}
